/*
 * Lets the user rename a battery pack in a centered dialog prefilled with the pack's current
 * remarks. The confirm button posts the new name, and the close button just dismisses. The
 * BatteryBean passed to the constructor supplies the id and the initial text. onCreate binds
 * edit_name, and http_update reads it again to build the request, so onCreate must run before any
 * update. A response with code 200 calls the listener's verify, closes the popup and shows a
 * success toast; any other code shows the server message as an error toast.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrinia.anfu.R;
import com.calrinia.anfu.bean.BatteryBean;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.google.gson.Gson;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBatteryPopup extends CenterPopupView {

    private OnActionClickListener listener;
    /**
     * Supplies the id sent with the update and the remarks shown at start; the popup never writes
     * back into it.
     */
    BatteryBean mBatteryBean;
    public EditBatteryPopup(Context context, BatteryBean mBatteryBean,OnActionClickListener listener) {
        super(context);
        this.listener = listener;
        this.mBatteryBean  = mBatteryBean;
    }
    EditText edit_name;
    @Override
    protected void onCreate() {
        super.onCreate();
        edit_name = findViewById(R.id.edit_name);
        // Empty and null remarks both show as an empty field.
        edit_name.setText(TextUtils.isEmpty(mBatteryBean.getRemarks())?"":mBatteryBean.getRemarks());
        findViewById(R.id.tv_agreement).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
             // Empty input is rejected with a warning toast and no request is sent; a name of only
             // spaces still passes, because only emptiness is checked.
             if (TextUtils.isEmpty(edit_name.getText().toString())){
                 ToastyUtil.showWarning(getContext(), "请输入电池包名称");
                 return;
             }
             http_update();
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setView(TextView tv) {
        // 要设置的完整文本
        String fullText = "同意《移动统一认证服务条款》和《用户服务协议》《隐私政策》并授权示例应用获得本机号码";

        // 创建一个SpannableString对象
        SpannableString spannableString = new SpannableString(fullText);

        // 设置整个文本为默认颜色
        int defaultColor = Color.parseColor("#31354C");
        spannableString.setSpan(new ForegroundColorSpan(defaultColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 定义要变色的文本范围
        String[] keywords = {"《移动统一认证服务条款》", "《用户服务协议》", "《隐私政策》"};
        int keywordColor = Color.parseColor("#5D96FD");

        // 遍历关键词并设置颜色
        for (String keyword : keywords) {
            applyColorToKeywords(spannableString, keyword, keywordColor);
        }

        // 将设置好的文本设置给 TextView
        tv.setText(spannableString);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        // Guarded so that a popup with no listener can still close.
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // Allows the dialog to reach the full screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    private void applyColorToKeywords(SpannableString spannableString, String keyword, int color) {
        int startIndex = spannableString.toString().indexOf(keyword);
        while (startIndex != -1) {
            int endIndex = startIndex + keyword.length();
            spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = spannableString.toString().indexOf(keyword, endIndex);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.editbattery_popup;
    }
    public void http_update() {
        // Gson turns the map into a JSON object such as {"id":5,"remarks":"Pack A"}, with the key
        // order set by the HashMap.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", mBatteryBean.getId());
        map.put("remarks", edit_name.getText().toString());
        String json = new Gson().toJson(map);
        OkHttpUtils.postString().url("https://api.example/tsp-client/bms/batteryInfo/updateRemark")
                .content(json).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new MyStringCallback(getActivity()) {

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The code field is compared as the string "200", and org.json's getString
                    // also turns a numeric 200 into that string. A missing code or message throws
                    // JSONException, which is only printed, so the popup stays open and shows no
                    // toast.
                    if (jsonObject.getString("code").equals("200")) {
                        // verify is called before dismissing, so the caller can refresh its data
                        // first. This line has no null check, so a listener must be set whenever a
                        // successful response arrives.
                        listener.verify();
                        EditBatteryPopup.this.dismiss();
                        ToastyUtil.showSuccess(EditBatteryPopup.this.getActivity(), jsonObject.getString("message"));
                    } else {
                        ToastyUtil.showError(EditBatteryPopup.this.getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public interface OnActionClickListener {
        void verify();
        void onDismiss();
    }
}
