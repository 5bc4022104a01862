/*
 * Shows and controls battery pack heating for one battery. On start it reads batteryCode,
 * defaultBatteryId and maxTemp from the intent, animates the temperature gauge and loads the
 * reservation heating info. That info fills the tip text, the switch, the single or loop style and
 * the start time, and onStart loads it again each time the screen becomes visible. The fields
 * status, heatingType and heatingBegin hold the last loaded or toggled values: a user toggle sets
 * status and posts it, and a rejected post puts the switch back. The checked listener is detached
 * around each setChecked made by code, so that only user toggles post; other buttons open the
 * reservation popup, the heating history, or a confirm dialog that sends an immediate heat or
 * cancel command keyed by defaultBatteryId.
 */
package com.calrinia.anfu.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.popup.DetalePopup;
import com.calrinia.anfu.popup.ReserveHeatingSettingsPopup;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.calrinia.anfu.view.CustomGaugeView;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电池包加热
 */
public class BatteryPackHeatingActivity extends BaseActivity {

    /**
     * Reflects the server's reservation status; the binding gives it no listener, and the load
     * callbacks attach originalListener.
     */
    @BindView(R.id.switch_off)
    Switch switch_off;//开关

    @BindView(R.id.tv_dc)
    TextView tv_danci;//单次

    @BindView(R.id.tv_xh)
    TextView tv_xunhuan;//循环

    @BindView(R.id.tv_sjsz)
    TextView tv_sjsz;

    @BindView(R.id.tv_wd)
    TextView tv_wd;//当前温度

    @BindView(R.id.tv_tips)
    TextView tv_tips;
    /**
     * Bounds of the allowed heating range from the last load, or null when the server sends no
     * usable number (see parseNullableInt).
     */
    Integer heatingTempMax;
    Integer heatingTempMin;
    /**
     * Current battery temperature as text from the intent; it may be null or empty.
     */
    String maxTemp;

    /**
     * batteryCode keys the info query and the toggle post, while defaultBatteryId keys the
     * immediate heating command and the history screen.
     */
    String batteryCode = "";
    String defaultBatteryId = "";
    /**
     * Mirrors the switch: it is set by the load, by a user toggle and by revertSwitch, and
     * http_onOroff posts it as it stands.
     */
    int status = 0;//0:停用 1:启用
    int heatingType = 0;//0:单次 1:循环
    /**
     * Reservation start time from the last load, shown in tv_sjsz and handed to the settings
     * popup.
     */
    String heatingBegin;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_battery_pack_heating;
    }

    @Override
    protected void initView() {

        batteryCode = getIntent().getStringExtra("batteryCode");
        defaultBatteryId = getIntent().getStringExtra("defaultBatteryId");
        maxTemp = getIntent().getStringExtra("maxTemp");

        // The concatenation turns a null extra into the text "null", so the log call always gets a
        // string.
        Log.e("maxTemp=====", maxTemp + "");

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }

        CustomGaugeView customGaugeView = findViewById(R.id.battery_temperature_view);

        // Starts the gauge at zero so that the animator below sweeps up from the bottom.
        customGaugeView.setProgress(0f);



        double temperature = 0;
        // A missing or empty maxTemp keeps 0 degrees; a non-empty one must be numeric, because
        // Double.parseDouble throws otherwise.
        if (!TextUtils.isEmpty(maxTemp)) {
            temperature = Double.parseDouble(maxTemp);
        }
        Log.e("计算maxTemp===" + maxTemp, "百分比等于" + temperature);

        // 温度从 -40 起算
        int currentTemperaturePercent = (int) ((temperature - (-40)) / 100.0 * 100);

        // For maxTemp "25" the percent is (25 + 40) / 100 * 100 = 65, so the gauge sweeps from 0
        // to 65 over 2000 ms. -40 maps to 0 and 60 maps to 100, and the int cast drops fractions,
        // so "25.9" also gives 65.
        ValueAnimator animator = ValueAnimator.ofFloat(0, currentTemperaturePercent);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator was built with ofFloat, so each frame's value is a Float between 0
                // and the target percent.
                float progress = (float) animation.getAnimatedValue();
                customGaugeView.setProgress(progress);
            }
        });
        animator.start();

        // An empty or missing temperature is shown as "-".
        tv_wd.setText(!TextUtils.isEmpty(maxTemp) ? maxTemp : "-");


        // First load of the heating info; onStart runs it again.
        http_getJrInfo();
    }

    @Override
    protected void initData() {

    }

    /**
     * 单次样式
     */
    @SuppressLint("ResourceAsColor")
    private void dcStyle() {
        tv_danci.setBackgroundResource(R.drawable.select_yxsz_style);
        tv_xunhuan.setBackgroundResource(R.drawable.select_yxsz_style_no);
        tv_danci.setTextColor(Color.parseColor("#ffffff"));
        tv_xunhuan.setTextColor(Color.parseColor("#ff31354c"));
    }

    /**
     * 循环样式
     */
    @SuppressLint("ResourceAsColor")
    private void xhStyle() {
        tv_xunhuan.setBackgroundResource(R.drawable.select_yxsz_style);
        tv_danci.setBackgroundResource(R.drawable.select_yxsz_style_no);
        tv_xunhuan.setTextColor(Color.parseColor("#ffffff"));
        tv_danci.setTextColor(Color.parseColor("#ff31354c"));
    }

    /**
     * Pushes the loaded state into the views. A heatingType other than 0 or 1 leaves the style as
     * it was, and an empty heatingBegin keeps the previous time text. Its caller detaches the
     * switch listener first, because otherwise setChecked would fire originalListener and post the
     * status straight back.
     */
    private void setView() {
        switch_off.setChecked(status == 1);
        if (heatingType == 0) {
            dcStyle();
        } else if (heatingType == 1) {
            xhStyle();
        }
        if (!TextUtils.isEmpty(heatingBegin)) {
            tv_sjsz.setText(heatingBegin);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloads on each return to the foreground, for example after the history screen, so the
        // views show what the server holds now.
        http_getJrInfo();

    }

    /**
     * 是否节热信息
     */
    public void http_getJrInfo() {
        // GET keyed by batteryCode. On code 200 the result object fills the tips, status, type and
        // time; any other code shows the server message as an error.
        OkHttpUtils.get()//
                .url("https://tsp.telematics.example/tsp-client/bms/appointmentHeatingInfo/queryByBatteryCode?batteryCode=" + batteryCode)
                .build()//
                .execute(new MyStringCallback(BatteryPackHeatingActivity.this) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Toggles still post, so the switch works once the network is back.
                        switch_off.setOnCheckedChangeListener(originalListener);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // The code is compared as text, and getString turns a numeric 200 into
                            // "200", so either form matches.
                            if (object.getString("code").equals("200")) {

                                heatingTempMax = parseNullableInt(object.getJSONObject("result"), "heatingTempMax");
                                heatingTempMin = parseNullableInt(object.getJSONObject("result"), "heatingTempMin");
                                String tipsStr;
                                if (heatingTempMin != null) {
                                    // With a minimum of 0 and a maximum of 10 the tip reads "0℃ ≤
                                    // 电池当前温度 < 10℃才可加热"; without a minimum, only the upper bound
                                    // is shown.
                                    tipsStr = heatingTempMin + "℃ ≤ 电池当前温度 < " + heatingTempMax + "℃才可加热";
                                } else {
                                    tipsStr = "电池当前温度 < " + heatingTempMax + "℃才可加热" ;
                                }

                                tv_tips.setText(tipsStr);
                                // getInt/getString throw when a key is missing. The tips are
                                // already updated by then, but the switch, type and time are not;
                                // the switch still posts the user's toggles.
                                status = object.getJSONObject("result").getInt("status");
                                heatingType = object.getJSONObject("result").getInt("heatingType");
                                heatingBegin = object.getJSONObject("result").getString("heatingBegin");

                                // Detached so that setChecked inside setView does not count as a
                                // user toggle and post the loaded status back.
                                switch_off.setOnCheckedChangeListener(null);

                                setView();

                                // Reattached after setView, so toggles from here on post again.
                                switch_off.setOnCheckedChangeListener(originalListener);

                            } else {
                                ToastyUtil.showError(BatteryPackHeatingActivity.this, "" + object.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            switch_off.setOnCheckedChangeListener(originalListener);
                        }

                    }
                });
    }

    /**
     * Reads key as a nullable int. A missing key or JSON null gives null, a number is truncated
     * (12.7 gives 12) and a numeric string is parsed ("45" gives 45). Any other string or type
     * gives null instead of throwing.
     */
    private static Integer parseNullableInt(JSONObject object, String key) {
        Object value = object.opt(key);
        if (value == null || JSONObject.NULL.equals(value)) return null;
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 滞留加热
     */
    public void http_onOroff() {

        // Without a battery code the post has no target, so this warns and sends nothing.
        if (TextUtils.isEmpty(batteryCode)) {
            ToastyUtil.showWarning(this,"电池包id为空");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("batteryCode", batteryCode);
        // Captured so that the callbacks revert against what this request sent, even if status has
        // since changed through another toggle or a reload.
        final int sent = status;
        // The status is sent as the text "0" or "1" inside the JSON body.
        map.put("status", sent + "");

        OkHttpUtils.postString()//
                .url("https://tsp.telematics.example/tsp-client/bms/appointmentHeatingInfo/appointment")
                .content(new Gson().toJson(map))//
                .mediaType(MediaType.parse("application/json; charset=utf-8"))//
                .build()//
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        revertSwitch(sent);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any success value other than "true", whether boolean or string,
                            // rejects the toggle and reverts the switch. A reply that is not valid
                            // JSON leaves the switch as toggled.
                            if (!object.getString("success").equals("true")) {
                                ToastyUtil.showError(BatteryPackHeatingActivity.this, object.getString("message"));
                                revertSwitch(sent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Puts the switch back to the status the server still holds after a toggle it did not take,
     * even when a reload has set the switch since the toggle was sent.
     */
    private void revertSwitch(int sent) {
        // Example: a rejected switch-on sent 1, so status becomes 0 and the switch is unchecked.
        // The listener is off during setChecked so that the revert is not posted as a new toggle.
        status = 1 - sent;
        switch_off.setOnCheckedChangeListener(null);
        switch_off.setChecked(status == 1);
        switch_off.setOnCheckedChangeListener(originalListener);
    }

    /**
     * 设置预约时间弹窗
     */
    private void showSelectGdPopUp() {

        // The popup gets the current batteryCode, type and start time. After it saves, the info is
        // reloaded so that the switch, style and time show what the server stored; dismissing does
        // nothing.
        ReserveHeatingSettingsPopup popup = new ReserveHeatingSettingsPopup(this, new ReserveHeatingSettingsPopup.OnActionClickListener() {
            @Override
            public void save(int type, String startTime) {
                http_getJrInfo();
            }

            @Override
            public void onDismiss() {
            }
        }, batteryCode, heatingType, heatingBegin);

        new XPopup.Builder(this)
                .autoOpenSoftInput(false)
                .autoFocusEditText(false)
                .asCustom(popup)
                .show();

    }

    /**
     * 开关切换
     */
    CompoundButton.OnCheckedChangeListener originalListener = new CompoundButton.OnCheckedChangeListener() {
        // Each user toggle stores the new state in status and posts it at once.
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                //开启 滞留加热
                status = 1;
            } else {
                //关闭 滞留加热
                status = 0;
            }
            http_onOroff();
        }
    };

    @OnClick({R.id.tv_sjsz, R.id.ll_yxsz, R.id.ll_jrll, R.id.tv_jr, R.id.tv_qxjr})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sjsz://预约设置
            case R.id.ll_yxsz://预约设置
                // Reservation settings open only while the switch is on; otherwise a warning is
                // shown.
                if (!switch_off.isChecked()) {
                    ToastyUtil.showWarning(this, "请开启预约加热！");
                    return;
                }

                showSelectGdPopUp();
                break;
            case R.id.ll_jrll://加热历史
                // The history screen is keyed by defaultBatteryId, passed as the "batteryId"
                // extra.
                Intent intent = new Intent(this, HeatingRecordActivity.class);
                intent.putExtra("batteryId",defaultBatteryId);
                startActivity(intent);
                break;
            case R.id.tv_jr ://加热
                // 1 asks to start heating and 2 asks to cancel; both go through a confirmation
                // popup first.
                popQzqd(1);
                break;
            case R.id.tv_qxjr ://取消加热
                popQzqd(2);
                break;
        }
    }


    /**
     * Any type other than 1 gets the cancel title. Only the right button sends the command; the
     * left button and dismiss do nothing.
     */
    public void popQzqd(int type) {
        String title;
        if (type == 1) {
            title = "确认发送加热指令吗";
        } else {
            title = "确认发送取消加热指令吗";
        }

        DetalePopup pop = new DetalePopup(title, this, new DetalePopup.OnActionClickListener() {
            @Override
            public void onRightClick() {

                http_jr(type);
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onLeftClick() {

            }
        });
        new XPopup.Builder(this)
                .asCustom(pop)
                .show();
    }


    /**
     * 加热
     */
    public void http_jr(int type) {

        // Loading is shown before the post and hidden first thing in both callbacks, so a reply
        // that fails to parse still clears it.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("batteryId", defaultBatteryId);
        // Type 1 sends param "1" to heat; any other type, including 2, sends "0" to cancel.
        if (type == 1) {
            map.put("param", "1");
        } else {
            map.put("param", "0");
        }

        OkHttpUtils.postString()//
                .url("https://tsp.telematics.example/tsp-client/iot/remote/heating")
                .content(new Gson().toJson(map))//
                .mediaType(MediaType.parse("application/json; charset=utf-8"))//
                .build()//
                .execute(new MyStringCallback(BatteryPackHeatingActivity.this) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        hideLoading();
                        try {
                            JSONObject object = new JSONObject(response);
                            // The server message is shown as success on code 200 and as an error
                            // otherwise.
                            if (object.getString("code").equals("200")) {
                                ToastyUtil.showSuccess(BatteryPackHeatingActivity.this, object.getString("message"));
                            } else {
                                ToastyUtil.showError(BatteryPackHeatingActivity.this, object.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
