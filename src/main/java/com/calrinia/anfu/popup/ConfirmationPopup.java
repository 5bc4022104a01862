/*
 * Shows a message in a centered XPopup dialog with confirm and cancel buttons and passes the
 * outcome to an optional listener.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calrinia.anfu.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * Centered dialog showing a message. Confirm calls verify and closes; cancel only closes.
 */
public class ConfirmationPopup extends CenterPopupView {
    private OnActionClickListener listener;
    String message;

    public ConfirmationPopup(Context context, String message, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
        this.message = message;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText(message);
        // verify runs before dismiss, so the listener acts while the dialog is still shown; with a
        // null listener the button still closes the dialog.
        findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.verify();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onDismiss() {
        // Runs when the popup closes, whether by confirm or by cancel, so a confirm reaches the
        // listener as verify followed by onDismiss.
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // Lets the popup grow to the full screen height; the factor 1f leaves that height
        // unchanged.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_confirmation;
    }

    public interface OnActionClickListener {
        void verify();
        void onDismiss();
    }
}
