/*
 * Shows one battery product: its name as the screen title and a detail image loaded from a URL.
 * The product id comes from the launching intent's "id" extra. initData sends one GET request, and
 * its callback fills the two bound views. A non-"200" code only shows the server's message.
 */
package com.calrinia.anfu.activity;

import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.calrinia.anfu.view.TitleView;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryDetaiilsActivity extends BaseActivity {
    @BindView(R.id.iv_bg)
    ImageView iv_bg;
    @BindView(R.id.title)
    TitleView title;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_battery_detaiils;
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
        http_getProductDetail();
    }




    public void http_getProductDetail() {
        showLoading();
        OkHttpUtils.get()
                .url("https://tsp.battery-service.example/tsp-client/bms/batteryProductInfo/queryById?id=" + getIntent().getStringExtra("id"))
                .build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The loading dialog is hidden before parsing, so it also closes when the
                        // JSON below throws.
                        hideLoading();
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            String code = jsonobject.getString("code");


                            if (code.equals("200")) {
                                // Both values come from result.data. If either key is missing, a
                                // JSONException skips the image and the title, and nothing is
                                // shown to the user.
                                String productName = jsonobject.getJSONObject("result").getJSONObject("data").getString("productName");
                                String productDetailUrl = jsonobject.getJSONObject("result").getJSONObject("data").getString("productDetailUrl");
                                // Glide loads the image asynchronously, tied to this activity's
                                // lifecycle.
                                Glide.with(BatteryDetaiilsActivity.this)
                                        .load(productDetailUrl)
                                        .into(iv_bg);
                                title.setTitleText(productName);

                            } else {

                                ToastyUtil.showError(BatteryDetaiilsActivity.this, "" + jsonobject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
