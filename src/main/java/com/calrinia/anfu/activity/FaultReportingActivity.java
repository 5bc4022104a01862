/*
 * Shows the service hotline; a tap opens a confirm popup with the number and, on confirm, the
 * phone's dialer with the number filled in.
 */
package com.calrinia.anfu.activity;

import android.content.Intent;
import android.net.Uri;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.popup.PhonePopup;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.lxj.xpopup.XPopup;

/**
 * 故障上报: the service hotline; tapping it offers the call.
 */
public class FaultReportingActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fault_reporting;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_hotline).setOnClickListener(v -> onClick());
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void initData() {

    }

    public void onClick() {
        // Read from resources on each tap and passed both to the popup for display and to the dial
        // intent.
        String phone = getString(R.string.service_hotline);
        PhonePopup phonePopup = new PhonePopup(this, new PhonePopup.OnActionClickListener() {
            @Override
            public void verify() {
                // ACTION_DIAL only fills in the number and the user still places the call, so no
                // call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }

            @Override
            public void onDismiss() {

            }
        }, phone);
        new XPopup.Builder(this).asCustom(phonePopup).show();
    }
}
