/*
 * Changes the phone number bound to the signed-in user. Tapping the code button checks the number,
 * requests an SMS code and locks the button for a one-minute countdown. Confirm checks the number
 * and the typed code, then posts them with the user id from Hawk storage. On success it stores the
 * new number in Hawk and closes the screen; onDestroy cancels any running countdown.
 */
package com.calrinia.anfu.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.tool.AppConfig;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.R_Tool;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  更换绑定的手机号
 */
public class ChangePhoneNumberActivity extends BaseActivity {

    /**
     * 60,000 ms in 1,000 ms steps, so the code button counts down in whole seconds for one minute
     * before it can be used again.
     */
    private static final long COUNTDOWN_TIME = 60 * 1000; // 倒计时时间（毫秒）
    private static final long INTERVAL = 1000; // 倒计时间隔时间（毫秒）

    @BindView(R.id.edit_phone)
    EditText edit_phone;

    @BindView(R.id.edit_yzm)
    EditText edit_yzm;

    @BindView(R.id.tv_yzm)
    TextView tv_yzm;

    /**
     * Held so that onDestroy can cancel a running countdown; it stays null until a code is
     * requested.
     */
    CountDownTimer countDownTimer;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_phone_number;
    }

    @Override
    protected void initData() {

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
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick({R.id.tv_confirm, R.id.tv_yzm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // Checks run in order (empty phone, invalid phone, empty code), and the first
                // failure shows a warning and sends nothing.
                if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                    ToastyUtil.showWarning(this, "请输入手机号");
                    return;
                }

                if (!R_Tool.isValidPhoneNumber(edit_phone.getText().toString())) {
                    ToastyUtil.showWarning(this, "请输入合法手机号");
                    return;
                }

                if (TextUtils.isEmpty(edit_yzm.getText().toString())) {
                    ToastyUtil.showWarning(this, "请输入验证码");
                    return;
                }

                http_update_phone();

                break;
            case R.id.tv_yzm:
                // The same phone checks as confirm, so a code is requested only for a number that
                // passes them.
                if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                    ToastyUtil.showWarning(this, "请输入手机号");
                    return;
                }

                if (!R_Tool.isValidPhoneNumber(edit_phone.getText().toString())) {
                    ToastyUtil.showWarning(this, "请输入合法手机号");
                    return;
                }

                // The button is disabled and greyed for the countdown, and onFinish restores it.
                // The timer starts before the request and keeps running even if the SMS request
                // fails, so a retry waits for onFinish.
                tv_yzm.setEnabled(false);
                tv_yzm.setBackgroundResource(R.drawable.btn_login_grey);
                tv_yzm.setTextColor(Color.parseColor("#31354C"));

                countDownTimer = new CountDownTimer(COUNTDOWN_TIME, INTERVAL) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 59,400 ms left shows "59 秒".
                        int seconds = (int) (millisUntilFinished / 1000); // 毫秒转秒
                        tv_yzm.setText(seconds + " 秒"); // 设置倒计时
                    }

                    @Override
                    public void onFinish() {
                        tv_yzm.setText("获取验证码");
                        tv_yzm.setEnabled(true);
                        tv_yzm.setTextColor(Color.parseColor("#ffffff"));
                        tv_yzm.setBackgroundResource(R.drawable.btn_yj_blue);
                    }
                }.start();


                http_get_yzm();

                break;
        }
    }

    public void http_get_yzm() {
        showLoading();

        Map<String, String> map = new HashMap<>();
        // Posts the typed number as a JSON body to the SMS endpoint.
        map.put("mobile", edit_phone.getText().toString());
        OkHttpUtils.postString()//
                .url("https://tsp.telematics.example/tsp-client/ums/sms")
                .content(new Gson().toJson(map))//
                .mediaType(MediaType.parse("application/json; charset=utf-8"))//
                .build()//
                .execute(new MyStringCallback(ChangePhoneNumberActivity.this) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        // hideLoading runs before parsing, so the spinner clears even when the
                        // reply is not valid JSON.
                        hideLoading();
                        try {
                            JSONObject object = new JSONObject(response);
                            // success is compared as text; getString turns a boolean true into
                            // "true", so both forms count, and anything else shows the server
                            // message.
                            if (object.getString("success").equals("true")) {
                                ToastyUtil.showSuccess(ChangePhoneNumberActivity.this, "已发送!");
                            } else {
                                ToastyUtil.showError(ChangePhoneNumberActivity.this, object.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 更换手机号
     */
    public void http_update_phone() {

        showLoading();

        // The user id comes from Hawk storage, and the body also carries the new number and the
        // typed code.
        String userId = Hawk.get(AppConfig.HAWK_USERID, "");//用户id
        Map<String, String> map = new HashMap<>();
        map.put("id", userId);
        map.put("mobile", edit_phone.getText().toString());
        map.put("captcha", edit_yzm.getText().toString());

        OkHttpUtils.postString()//
                .url("https://tsp.telematics.example/tsp-client/ums/me/changePhone")
                .content(new Gson().toJson(map))//
                .mediaType(MediaType.parse("application/json; charset=utf-8"))//
                .build()//
                .execute(new MyStringCallback(ChangePhoneNumberActivity.this) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        hideLoading();
                        try {
                            JSONObject object = new JSONObject(response);
                            // This endpoint reports success as code "200", unlike the SMS call,
                            // which uses the success field.
                            if (object.getString("code").equals("200")) {
                                // Stored before finish so that other screens reading HAWK_MOBILE
                                // get the new number; on failure the screen stays open with the
                                // entered values.
                                Hawk.put(AppConfig.HAWK_MOBILE,edit_phone.getText().toString());
                                ToastyUtil.showSuccess(ChangePhoneNumberActivity.this, object.getString("message"));
                                finish();
                            } else {
                                ToastyUtil.showError(ChangePhoneNumberActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
