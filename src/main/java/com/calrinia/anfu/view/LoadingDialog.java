/*
 * Shows a modal loading dialog with a spinning image and a text message. The constructor inflates
 * the layout, builds an endlessly repeating rotation and sizes the window to wrap its content,
 * centred on screen. show starts the rotation only when the dialog first becomes visible, and
 * dismiss clears it before hiding, so repeated calls to either do nothing. dismissDelayed
 * schedules dismiss on the main thread, and create is a plain factory around the constructor.
 */
package com.calrinia.anfu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.anfu.R;

public class LoadingDialog extends Dialog {

    private ImageView ivLoading;
    private TextView tvLoadingText;
    private RotateAnimation rotateAnimation;

    private String defaultMsg = "加载中...";

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        initView();
        initAnimation();
        initDialogAttrs();
    }

    private void initView() {
        // The content view must be set before the lookups, otherwise findViewById returns null and
        // the setText call below throws.
        setContentView(R.layout.dialog_loading);
        ivLoading = findViewById(R.id.iv_loading);
        tvLoadingText = findViewById(R.id.tv_loading_text);
        tvLoadingText.setText(defaultMsg);
    }

    private void initAnimation() {
        // Pivots of 0.5 relative to self spin the image about its own centre; one full turn takes
        // 1000 ms at constant speed and restarts until clearAnimation is called.
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    private void initDialogAttrs() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Wrap-content on both axes keeps the window only as large as the layout instead of
            // the size the style would give.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // Cancelling by back key or outside touch goes through dismiss, so the override below
        // still clears the animation.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(String msg) {
        // A null message is ignored and the current text stays.
        if (tvLoadingText != null && msg != null) {
            tvLoadingText.setText(msg);
        }
    }

    public String getMessage() {
        return tvLoadingText != null ? tvLoadingText.getText().toString() : defaultMsg;
    }

    @Override
    public void show() {
        // Guarding on isShowing keeps a second show call from restarting the rotation from zero.
        if (!isShowing()) {
            super.show();
            ivLoading.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            // The infinite animation is cleared first so it does not keep running on the hidden
            // image.
            ivLoading.clearAnimation();
            super.dismiss();
        }
    }

    public void dismissDelayed(long delayTime) {
        // Posting to a main-looper handler runs dismiss on the UI thread whichever thread calls
        // this; the delay is in milliseconds, and if the dialog is already gone the isShowing
        // check makes the call a no-op.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, delayTime);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
