/*
 * Edits a battery's scheduled heating in a bottom sheet: the user picks one of two modes and a
 * start time, then saves. The constructor seeds batteryCode, heatingType and heatingBegin.
 * onCreate applies the mode styling and any existing time, the mode buttons update heatingType,
 * and the time button opens a picker that writes HH:mm into tv_time. Save posts these values for
 * batteryCode and closes at once without waiting for the reply. A later successful response passes
 * the saved values to listener.save.
 */
package com.calrinia.anfu.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.calrinia.anfu.R;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveHeatingSettingsPopup extends BottomPopupView {

    private OnActionClickListener listener;
    TextView tv_danci, tv_xunhuan, tv_time;
    /**
     * When styling, 0 selects the tv_danci look and any other value selects the tv_xunhuan look.
     * The buttons only ever set 0 or 1, and the highlight is changed together with the value that
     * will be sent.
     */
    int heatingType = 0;
    /**
     * The existing start time from the caller; an empty string leaves tv_time with its layout
     * text.
     */
    String heatingBegin = "";
    public ReserveHeatingSettingsPopup(Context context, OnActionClickListener listener,String batteryCode, int  heatingType,String  heatingBegin) {
        super(context);
        this.listener = listener;
        this.batteryCode = batteryCode;
        this.heatingType = heatingType;
        this.heatingBegin = heatingBegin;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_danci = findViewById(R.id.tv_danci);
        tv_xunhuan = findViewById(R.id.tv_xunhuan);
        tv_time = findViewById(R.id.tv_time);
        findViewById(R.id.tv_danci).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dcStyle();
                heatingType = 0;
            }
        });
        findViewById(R.id.tv_xunhuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xhStyle();
                heatingType = 1;
            }
        });
        findViewById(R.id.tv_time).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty time blocks saving, and whatever text tv_time holds, such as
                // "07:30", is sent as heatingBegin.
                if (!TextUtils.isEmpty(tv_time.getText().toString())){
                    http_get_yyjr();
                    // The popup closes right after the request is queued, so save arrives after
                    // the sheet is gone, and an error toast appears without it.
                    dismiss();
                }else{
                    ToastyUtil.showError(getContext(),"请选择时间");
                }
            }
        });
        if (heatingType == 0) {
            dcStyle();
        }else{
            xhStyle();
        }
        // A non-empty value pre-fills the field, so saving without opening the picker sends the
        // earlier time again.
        if(!TextUtils.isEmpty(heatingBegin)){
            tv_time.setText(heatingBegin);
        }
    }
    private void dcStyle(){
        tv_danci.setBackgroundResource(R.drawable.select_yxsz_style);
        tv_xunhuan.setBackgroundResource(R.drawable.select_yxsz_style_no);
        tv_danci.setTextColor(Color.parseColor("#ffffff"));
        tv_xunhuan.setTextColor(Color.parseColor("#ff31354c"));
    }
    private void xhStyle(){
        tv_xunhuan.setBackgroundResource(R.drawable.select_yxsz_style);
        tv_danci.setBackgroundResource(R.drawable.select_yxsz_style_no);
        tv_xunhuan.setTextColor(Color.parseColor("#ffffff"));
        tv_danci.setTextColor(Color.parseColor("#ff31354c"));
    }
    private void selectTime() {
        // Each tap builds a new picker that shows only the hour and minute wheels and ignores taps
        // outside it. The choice is written only to tv_time, so nothing is sent until save.
        TimePickerView pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Keeps only the 24-hour, zero-padded hour and minute, so 7:05 PM becomes "19:05".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String dateString = sdf.format(date);
                tv_time.setText(dateString);
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})// 只显示时和分
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleSize(17)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#5D96FD"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#989AA5"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setLineSpacingMultiplier(1.2f)
                .isDialog(true)//是否显示为对话框样式
                .isCenterLabel(false)
                .build();
        pvTime.show();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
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
    String batteryCode;

    public void http_get_yyjr() {
        // Every value is sent as a string, and status is always "1", e.g.
        // {"batteryCode":"B01","heatingType":"1","heatingBegin":"06:30","status":"1"}, with the
        // key order set by the HashMap.
        HashMap<String, String> map = new HashMap<>();
        map.put("batteryCode", batteryCode);
        map.put("heatingType", "" + heatingType);
        map.put("heatingBegin", tv_time.getText().toString());
        map.put("status", "1");
        String json = new Gson().toJson(map);
        // getContext() is cast to Activity for the callback, so the popup must be built with an
        // Activity context, or this throws ClassCastException.
        OkHttpUtils.postString().url("https://api.example/tsp-client/bms/appointmentHeatingInfo/appointment")
                .content(json).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new MyStringCallback((Activity) getContext()) {

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success is read as the string "true", and org.json's getString turns a
                    // boolean true into that text. A missing field throws JSONException, which is
                    // only printed, so neither save nor an error toast happens.
                    if (jsonObject.getString("success").equals("true")) {
                        // tv_time is read again when the response arrives; because the sheet has
                        // already closed, it still holds the submitted time. A listener must be
                        // set here, since there is no null check.
                        listener.save(heatingType, tv_time.getText().toString());
                    } else {
                        ToastyUtil.showError(ReserveHeatingSettingsPopup.this.getContext(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.reserve_heating_settings_popup;
    }
    public interface OnActionClickListener {
        void save(int heatingType,String heatingBegin);
        void onDismiss();
    }
}
