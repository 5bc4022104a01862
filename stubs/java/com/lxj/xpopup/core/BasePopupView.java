// Small replacement of the popup library, written for this app: the popup is a view laid over the
// activity's content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Adds the popup straight over the activity's content view, with no show or dismiss animation,
 * unlike XPopup, which animates the popup and its shadow in and out; onShow and onDismiss run at
 * once here.
 */
public abstract class BasePopupView extends FrameLayout {
    private boolean hasShadowBg = true, dismissOnTouchOutside = true, dismissOnBackPressed = true;
    private boolean autoFocusEditText = true, autoOpenSoftInput = true;
    protected View atView;
    private final FrameLayout content;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        content = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int max = BasePopupView.this.getMaxHeight();
                if (max > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        || MeasureSpec.getSize(heightMeasureSpec) > max)) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        content.setClickable(true);
        addView(content);
        setFocusableInTouchMode(true);
    }

    public void setOptions(boolean shadowBg, boolean touchOutside, boolean backPressed,
                           boolean focusEditText, boolean openSoftInput, View anchor) {
        hasShadowBg = shadowBg;
        dismissOnTouchOutside = touchOutside;
        dismissOnBackPressed = backPressed;
        autoFocusEditText = focusEditText;
        autoOpenSoftInput = openSoftInput;
        atView = anchor;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Sets where the content sits inside the popup; host is the activity's content view. */
    protected void placeContent(FrameLayout.LayoutParams lp, ViewGroup host) {
        lp.gravity = android.view.Gravity.CENTER;
    }

    public Activity getActivity() {
        // A plain cast, so a context that only wraps an activity throws ClassCastException in this
        // stub, unlike XPopup, which unwraps the context to find its activity.
        return (Activity) getContext();
    }

    public BasePopupView show() {
        if (getParent() != null) return this;
        ViewGroup host = getActivity().findViewById(android.R.id.content);
        if (!created) {
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), content, true);
            created = true;
            onCreate();
        }
        setBackgroundColor(hasShadowBg ? 0x7F000000 : 0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        placeContent(lp, host);
        content.setLayoutParams(lp);
        host.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        EditText edit = autoFocusEditText ? findEditText(content) : null;
        if (edit != null) {
            edit.requestFocus();
            if (autoOpenSoftInput) edit.post(() -> inputManager().showSoftInput(edit, 0));
        } else {
            requestFocus();
        }
        onShow();
        return this;
    }

    public void dismiss() {
        if (getParent() == null) return;
        inputManager().hideSoftInputFromWindow(getWindowToken(), 0);
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouchOutside) dismiss();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) dismiss();
        return true;
    }

    private InputMethodManager inputManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
