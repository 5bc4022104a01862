/*
 * Shows the stored nickname and mobile, and opens a nickname popup or the phone change screen on
 * tap. Both labels are filled only by showUser, which reads Hawk. onStart calls it, so the values
 * are current after returning from ChangePhoneNumberActivity, and the popup's right action calls
 * it again while this screen stays visible.
 */
package com.calrinia.anfu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.popup.UpdateNickNamePopup;
import com.calrinia.anfu.tool.AppConfig;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.orhanobut.hawk.Hawk;

/**
 * 账号管理: nickname and phone, re-read from Hawk whenever the screen shows.
 */
public class AccountManagementActivity extends BaseActivity {

    TextView tv_nickname;
    TextView tv_phone;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account_management;
    }

    @Override
    protected void initView() {
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_phone = findViewById(R.id.tv_phone);
        findViewById(R.id.ll_nickname).setOnClickListener(this::onClick);
        findViewById(R.id.ll_phone).setOnClickListener(this::onClick);
        // Draws under a translucent status bar and uses a fixed bar colour when
        // setStatusBarDarkTheme returns false; the other screens repeat this block.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        showUser();
    }

    private void showUser() {
        // A key never stored shows as empty text.
        tv_nickname.setText(Hawk.get(AppConfig.HAWK_NICKNAME, ""));
        tv_phone.setText(Hawk.get(AppConfig.HAWK_MOBILE, ""));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nickname:
                UpdateNickNamePopup popup = new UpdateNickNamePopup(this, new UpdateNickNamePopup.OnActionClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        // Only the right action refreshes; left and dismiss leave the labels as
                        // they are.
                        showUser();
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                // The keyboard does not open by itself when the popup shows.
                new XPopup.Builder(this).autoOpenSoftInput(false).asCustom(popup).show();
                break;
            case R.id.ll_phone:
                startActivity(new Intent(this, ChangePhoneNumberActivity.class));
                break;
        }
    }
}
