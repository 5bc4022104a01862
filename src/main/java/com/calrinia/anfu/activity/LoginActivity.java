/*
 * Phone and SMS-code login. On first launch initData shows a terms popup that back and outside
 * taps cannot close; confirming stores a "firstLogin" flag, and closing ends the screen.
 * Requesting a code validates the number, locks the button for a 60-second countdown and posts the
 * number. Logging in needs a valid number, a code and the agreement box, then stores the token and
 * user fields in Hawk and replaces this screen with MainTabActivity. The two layouts,
 * ll_phone_view and ll_one_click_view, are swapped by their links.
 */
package com.calrinia.anfu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.popup.AgreementPopup;
import com.calrinia.anfu.popup.XyPopup;
import com.calrinia.anfu.publicenum.HttpEnum;
import com.calrinia.anfu.tool.API;
import com.calrinia.anfu.tool.AppConfig;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.R_Tool;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.orhanobut.hawk.Hawk;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: SMS code login. With a stored token the main tabs open at once.
 */
public class LoginActivity extends BaseActivity {

    /**
     * A 60 s lockout ticked once a second; each tick relabels the button.
     */
    private static final long COUNTDOWN_TIME = 60 * 1000;
    private static final long INTERVAL = 1000;

    @BindView(R.id.ll_phone_view)
    LinearLayout ll_phone_view;
    @BindView(R.id.ll_one_click_view)
    LinearLayout ll_one_click_view;
    @BindView(R.id.btn_get_ver_code)
    Button btn_get_ver_code;
    @BindView(R.id.btn_ver_code_login)
    Button btn_ver_code_login;
    @BindView(R.id.iv_xy)
    ImageView iv_xy;
    @BindView(R.id.iv_clear_user)
    ImageView iv_clear_user;
    @BindView(R.id.edit_phone_num)
    EditText edit_phone_num;
    @BindView(R.id.edit_yzm)
    EditText edit_yzm;
    @BindView(R.id.check_ty)
    CheckBox check_ty;
    /**
     * Kept so onDestroy can cancel a running countdown; each code request replaces it.
     */
    CountDownTimer countDownTimer;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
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
        // Any non-empty stored token counts as logged in. It is not checked with the server first,
        // and the terms popup is skipped.
        if (!TextUtils.isEmpty(Hawk.get(AppConfig.HAWK_TOKEN, ""))) {
            openMain();
            return;
        }
        // Only the key's presence matters, not the stored value.
        if (!Hawk.contains("firstLogin")) {
            XyPopup xyPopup = new XyPopup(this, new XyPopup.OnActionClickListener() {
                @Override
                public void verify() {
                    Hawk.put("firstLogin", "isLogin");
                }

                @Override
                public void onClose() {
                    // Refusing closes login without storing the flag, so the popup returns on the
                    // next launch.
                    finish();
                }

                @Override
                public void onDismiss() {

                }
            });
            // With back and outside taps off, the popup ends through its own buttons.
            new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(xyPopup).show();
        }
    }

    @OnClick({R.id.btn_get_ver_code, R.id.btn_ver_code_login, R.id.iv_clear_user, R.id.tv_agreement,
            R.id.tv_verification_code_login, R.id.tv_one_click_login, R.id.tv_agreement2, R.id.tv_agreement3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_ver_code:
                if (!checkPhone()) {
                    return;
                }
                // The countdown starts before the send and does not depend on its result, so the
                // button stays locked for the full minute either way.
                startCountDown();
                http_get_yzm();
                break;
            case R.id.btn_ver_code_login:
                if (!checkPhone()) {
                    return;
                }
                // Only emptiness is checked; the server judges the code itself.
                if (TextUtils.isEmpty(edit_yzm.getText().toString())) {
                    ToastyUtil.showWarning(this, "请输入验证码");
                    return;
                }
                // When the box is unticked, confirming the agreement popup ticks it and logs in in
                // one step; dismissing the popup sends nothing.
                if (!check_ty.isChecked()) {
                    AgreementPopup agreementPopup = new AgreementPopup(this, new AgreementPopup.OnActionClickListener() {
                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void verify() {
                            check_ty.setChecked(true);
                            http_login();
                        }
                    });
                    new XPopup.Builder(this).asCustom(agreementPopup).show();
                    return;
                }
                http_login();
                break;
            case R.id.iv_clear_user:
                edit_phone_num.setText("");
                break;
            case R.id.tv_agreement:
                // Tapping the agreement text toggles the box just as tapping the box would.
                check_ty.setChecked(!check_ty.isChecked());
                break;
            case R.id.tv_verification_code_login:
                // Exactly one of the two layouts is visible after either tap.
                ll_phone_view.setVisibility(View.VISIBLE);
                ll_one_click_view.setVisibility(View.GONE);
                break;
            case R.id.tv_one_click_login:
                ll_phone_view.setVisibility(View.GONE);
                ll_one_click_view.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_agreement2:
                // Each agreement link opens CommonWebActivity with the HttpEnum constant's name as
                // its "http_enum" extra.
                openWeb(HttpEnum.USERAGREEMENT_WEB);
                break;
            case R.id.tv_agreement3:
                openWeb(HttpEnum.PRIVACYAGREEMENT_WEB);
                break;
        }
    }

    private boolean checkPhone() {
        String phone = edit_phone_num.getText().toString();
        // Empty input is caught first, so it gets its own warning rather than the format one.
        if (TextUtils.isEmpty(phone)) {
            ToastyUtil.showWarning(this, "请输入手机号");
            return false;
        }
        if (!R_Tool.isValidPhoneNumber(phone)) {
            ToastyUtil.showWarning(this, "请输入合法手机号");
            return false;
        }
        return true;
    }

    private void startCountDown() {
        // Disabled until onFinish, so a second code cannot be requested mid-countdown.
        btn_get_ver_code.setEnabled(false);
        countDownTimer = new CountDownTimer(COUNTDOWN_TIME, INTERVAL) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left, truncated: 45 300 ms remaining shows 45.
                btn_get_ver_code.setText((int) (millisUntilFinished / 1000) + " 秒");
            }

            @Override
            public void onFinish() {
                btn_get_ver_code.setText("获取验证码");
                btn_get_ver_code.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Null when no code was requested; cancelling stops ticks from relabelling a button on a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void openWeb(HttpEnum httpEnum) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("http_enum", httpEnum.name());
        startActivity(intent);
    }

    private void openMain() {
        startActivity(new Intent(this, MainTabActivity.class));
        // finish takes login off the back stack, so back from the tabs does not return here.
        finish();
    }

    /**
     * Unlike http_login, this shows no loading dialog; the running countdown already shows that
     * the request was made.
     */
    public void http_get_yzm() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", edit_phone_num.getText().toString());
        OkHttpUtils.postString().url(API.HOST + "/ums/sms").content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // This endpoint is judged by success being "true", while http_login
                            // checks code.
                            if (object.getString("success").equals("true")) {
                                ToastyUtil.showSuccess(LoginActivity.this, "已发送!");
                            } else {
                                ToastyUtil.showError(LoginActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks success or message, is only
                            // logged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void http_login() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", edit_phone_num.getText().toString());
        map.put("captcha", edit_yzm.getText().toString());
        OkHttpUtils.postString().url(API.HOST + "/ums/login").content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is hidden on failure as well, so the form is usable again.
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any other code shows the server message and leaves the typed number
                            // and code in place.
                            if (!object.getString("code").equals("200")) {
                                ToastyUtil.showError(LoginActivity.this, object.getString("message"));
                                return;
                            }
                            JSONObject result = object.getJSONObject("result");
                            JSONObject user = result.getJSONObject("userInfo");
                            // result, userInfo and token are read with get methods, so if any is
                            // missing a JSONException fires before anything is stored and the tabs
                            // do not open.
                            Hawk.put(AppConfig.HAWK_TOKEN, result.getString("token"));
                            // User fields use optString, so an absent one is stored as "" instead
                            // of failing the login.
                            Hawk.put(AppConfig.HAWK_USERID, user.optString("id"));
                            Hawk.put(AppConfig.HAWK_MOBILE, user.optString("mobile"));
                            Hawk.put(AppConfig.HAWK_NICKNAME, user.optString("nickName"));
                            Hawk.put(AppConfig.HAWK_AVATARURL, user.optString("avatarUrl"));
                            Hawk.put(AppConfig.HAWK_ADMINFLAG, user.optString("adminFlag"));
                            Hawk.put(AppConfig.HAWK_USER_REALNAME, user.optString("realname"));
                            openMain();
                        } catch (JSONException e) {
                            // Only logged; the loading dialog was already hidden above, so the
                            // user stays on the form.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
