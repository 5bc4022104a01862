/*
 * Shows a partial-shadow menu with two battery entries. Each entry closes the menu and then
 * reports the chosen entry to the listener. Any close also reports onDismiss when a listener is
 * set.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.view.View;

import com.calrinia.anfu.R;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class HomeBatteryPopup extends PartShadowPopupView {

    private OnActionClickListener listener;
    public HomeBatteryPopup(Context context, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.ll_dcbd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() is called before the listener, so the callback runs while the menu is
                // closing. There is no null check on this path, so a listener must be set.
                dismiss();
                listener.batteryBinding();
            }
        });
        findViewById(R.id.ll_dcbdgl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.batteryBindingManagement();
            }
        });
    }
    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        // Guarded so that closing works even after setListener(null).
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // Caps the height at the full screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.homebattery_popup;
    }
    public interface OnActionClickListener {
        void batteryBinding();
        void batteryBindingManagement();
        void onDismiss();
    }
}
