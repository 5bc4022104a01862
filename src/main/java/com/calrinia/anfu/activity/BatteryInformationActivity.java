/*
 * Shows the battery code, model name and warranty time of the BatteryBean that the list screen
 * passes under the "bean" extra. Nothing is fetched over the network. If no bean is present, the
 * three views keep whatever text the layout gives them.
 */
package com.calrinia.anfu.activity;

import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.bean.BatteryBean;
import com.calrinia.anfu.tool.screen.StatusBarUtil;

public class BatteryInformationActivity extends BaseActivity {


    BatteryBean mBatteryBean;
    @BindView(R.id.tv_1)
    TextView tv_1;
    @BindView(R.id.tv_2)
    TextView tv_2;
    @BindView(R.id.tv_4)
    TextView tv_4;



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_battery_information;
    }

    @Override
    protected void initView() {

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {

            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void initData() {
        mBatteryBean = (BatteryBean) getIntent().getSerializableExtra("bean");
        if(mBatteryBean!=null){

            // TextUtils.isEmpty treats null and "" the same, so a missing field shows as blank
            // text.
            tv_1.setText(!TextUtils.isEmpty(mBatteryBean.getBatteryCode()) ? mBatteryBean.getBatteryCode() : "");//电池编号
            tv_2.setText(!TextUtils.isEmpty(mBatteryBean.getBatteryModelName()) ? mBatteryBean.getBatteryModelName() : "");//电池型号
            tv_4.setText(!TextUtils.isEmpty(mBatteryBean.getQualityTime()) ? mBatteryBean.getQualityTime() : "");//质保时间
        }

    }
}
