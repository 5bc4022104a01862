/*
 * Binds a battery to the account from a code and a name typed by the user. onClick rejects an
 * empty field before any request, then http_bind posts both as JSON with the loading dialog up for
 * the whole call. The response's code decides the outcome: "200" shows the server message and
 * closes the screen, and anything else shows the message as an error and keeps the input for
 * another try.
 */
package com.calrinia.anfu.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.tool.API;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定电池: battery code and name; closes once the server has bound it.
 */
public class BatteryBindingActivity extends BaseActivity {

    EditText edit_battery_code;
    EditText edit_battery_name;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_battery_binding;
    }

    @Override
    protected void initView() {
        edit_battery_code = findViewById(R.id.edit_battery_code);
        edit_battery_name = findViewById(R.id.edit_battery_name);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> onClick());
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
        // Checks stop at the first empty field; text made only of spaces is not empty and passes.
        if (TextUtils.isEmpty(edit_battery_code.getText().toString())) {
            ToastyUtil.showWarning(this, "请输入电池编号");
            return;
        }
        if (TextUtils.isEmpty(edit_battery_name.getText().toString())) {
            ToastyUtil.showWarning(this, "请输入电池名称");
            return;
        }
        http_bind();
    }

    public void http_bind() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("batteryCode", edit_battery_code.getText().toString());
        // The name is sent under the key remarks.
        map.put("remarks", edit_battery_name.getText().toString());
        OkHttpUtils.postString().url(API.HOST + "/bms/batteryInfo/bind").content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Hidden on failure too, or the dialog would stay up after a network
                        // error.
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString turns a number into text, so a code of 200 sent as a
                            // number also matches "200".
                            if (object.getString("code").equals("200")) {
                                ToastyUtil.showSuccess(BatteryBindingActivity.this, object.getString("message"));
                                // Closing returns to whichever screen opened this one.
                                finish();
                            } else {
                                ToastyUtil.showError(BatteryBindingActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks code or message, is only
                            // logged, and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
