/*
 * Lets the user create or edit an electronic fence for one battery pack and send it to the server.
 * A fence is a centre point and radius, active either all day or in a time window. initView reads
 * the battery code and any existing fence values from the intent and fills the form. The centre
 * point comes back from SetMapAddresActivity through onActivityResult, and the times come from a
 * picker. On create, onClick checks the form, then http_addFence posts it as JSON and closes the
 * screen on success.
 */
package com.calrinia.anfu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

//电子围栏
public class ElectronicFenceSetupActivity extends BaseActivity {

    @BindView(R.id.tv_addres)
    TextView tv_addres;
    @BindView(R.id.switch1)
    Switch switch1;
    /**
     * Follows the switch: 1 hides the time-range row and skips the time checks on create, while 0
     * shows the row and requires both times.
     */
    int allDayFlag = 0;//启用全天  0否 1是
    @BindView(R.id.edit_fw)
    EditText edit_fw;
    @BindView(R.id.tv_startTime)
    TextView tv_startTime;
    @BindView(R.id.tv_endTime)
    TextView tv_endTime;
    /**
     * Hold the chosen times as "HH:mm" strings. They start from the intent, the picker replaces
     * them, and they are sent as they are even when allDayFlag is 1.
     */
    String startTime = "";
    String endTime = "";

    @BindView(R.id.ll_sjd)
    LinearLayout ll_sjd;

    /**
     * Required for create; if it is empty, the request stops with a warning.
     */
    String batteryCode;

    /**
     * Values of the fence being edited, all read as String extras. A non-empty intent_id is sent
     * as the fence id, and a newly picked place replaces the point and coordinate values.
     */
    String intent_id = "";      //围栏id
    String intent_radius = "";
    String intent_pointLat = "";
    String intent_pointLng = "";
    String intent_coordinate = "";
    String intent_allDayFlag = "";



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_electronic_fence_setup;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        //设置状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置状态栏全透明
        StatusBarUtil.setTranslucentStatus(this);
        //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        //所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }


        // Keeps allDayFlag and the time-range row's visibility in step with the switch whenever
        // its checked state changes.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    allDayFlag = 1;
                    ll_sjd.setVisibility(View.GONE);
                }else{
                    allDayFlag = 0;

                    ll_sjd.setVisibility(View.VISIBLE);
                }
            }
        });

        batteryCode = getIntent().getStringExtra("batteryCode");
        intent_id = getIntent().getStringExtra("intent_id");
        intent_radius = getIntent().getStringExtra("intent_radius");
        intent_pointLat = getIntent().getStringExtra("intent_pointLat");
        intent_pointLng= getIntent().getStringExtra("intent_pointLng");
        intent_coordinate= getIntent().getStringExtra("intent_coordinate");
        startTime= getIntent().getStringExtra("intent_startTime");
        endTime= getIntent().getStringExtra("intent_endTime");
        intent_allDayFlag= getIntent().getStringExtra("intent_allDayFlag");
        // The radius may arrive as a decimal string; casting to int drops the fraction, so "150.8"
        // shows as 150.
        if(!TextUtils.isEmpty(intent_radius)){
            int jdnum =  (int)Double.parseDouble(intent_radius);
            edit_fw.setText(jdnum+"");
        }
        // setChecked runs the listener above only if the checked state actually changes, so the
        // visibility is also set here directly.
        if(intent_allDayFlag.equals("1")){
            switch1.setChecked(true);
            ll_sjd.setVisibility(View.GONE);
        }else{
            switch1.setChecked(false);
            ll_sjd.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(startTime)){
            tv_startTime.setText(startTime);
        }
        if(!TextUtils.isEmpty(endTime)){
            tv_endTime.setText(endTime);
        }
        // Without a saved place, the address label keeps its layout text, which the create check
        // compares against "请选择".
        if(!TextUtils.isEmpty(intent_coordinate)){
            tv_addres.setText(intent_coordinate);
        }



    }

    @OnClick({R.id.btn_create, R.id.ll_xzzx,R.id.tv_startTime, R.id.tv_endTime})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create:
                // The checks run in this order and stop at the first failure with a warning toast,
                // so each tap shows at most one message. A label still reading "请选择" means no
                // centre point has been chosen.
                if(tv_addres.getText().toString().equals("请选择")){
                    ToastyUtil.showWarning(ElectronicFenceSetupActivity.this, "请选择中心点");
                    return;
                }
                if(TextUtils.isEmpty(edit_fw.getText().toString())){
                    ToastyUtil.showWarning(ElectronicFenceSetupActivity.this, "请输入范围");
                    return;
                }
                if(TextUtils.isEmpty(batteryCode)){
                    ToastyUtil.showWarning(ElectronicFenceSetupActivity.this, "电池包编号不正确");
                    return;
                }
                // Times are required only when all-day is off; with allDayFlag 1, an empty start
                // or end time passes.
                if(TextUtils.isEmpty(startTime) && allDayFlag == 0){
                    ToastyUtil.showWarning(ElectronicFenceSetupActivity.this, "请选择开始时间");
                    return;
                }
                if(TextUtils.isEmpty(endTime) && allDayFlag == 0){
                    ToastyUtil.showWarning(ElectronicFenceSetupActivity.this, "请选择结束时间");
                    return;
                }
                http_addFence();
                break;
            case R.id.ll_xzzx:
                // Request code 1 is passed, but onActivityResult below tests only the result code.
                startActivityForResult(new Intent(ElectronicFenceSetupActivity.this, SetMapAddresActivity.class), 1);
                break;
            case R.id.tv_startTime:
                selectTime(1);
                break;
            case R.id.tv_endTime:
                selectTime(2);
                break;
        }
    }

    /**
     * Shows a new hour-and-minute picker on each call. Type 1 writes the start time, and any other
     * value writes the end time, into both the label and the field sent on create.
     */
    private void selectTime(final int  type) {
        TimePickerView pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // 24-hour format, so 9:05 pm becomes "21:05".
                SimpleDateFormat format=new SimpleDateFormat("HH:mm");
                String time = format.format(date);
                if(type == 1){
                    tv_startTime.setText(time);
                    startTime = time;
                }else{
                    tv_endTime.setText(time);
                    endTime = time;
                }

            }

        }).setType(new boolean[]{false, false, false, true, true, false}) //分别对应年月日时分秒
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
                .setLineSpacingMultiplier(1.2f)//设置两横线之间的间隔倍数
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(true)//是否显示为对话框样式
                .build();

        pvCustomTime.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with code 1 is taken as a picked place. It carries latitude, longitude and a
        // place description in the "latitude", "longitude" and "selectLocal" extras.
        if(resultCode==1){
            intent_pointLat =  data.getStringExtra("latitude");
            intent_pointLng = data.getStringExtra("longitude");
            intent_coordinate = data.getStringExtra("selectLocal");
            tv_addres.setText(intent_coordinate);
        }
    }


    /**
     * Builds the request body from the current form and fields and posts it as a JSON string. The
     * loading view is hidden in both the response and the error callback.
     */
    public void http_addFence() {
        showLoading();

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The radius is sent as the typed text, so "150" goes as the string "150". Latitude,
        // longitude and allDayFlag are also turned into strings.
        params.put("radius",edit_fw.getText().toString());                //围栏半径
        params.put("batteryCode", batteryCode); //电池包编号
        params.put("pointLat", intent_pointLat+""); //中心点纬度
        params.put("pointLng", intent_pointLng+""); //中心点经度
        params.put("allDayFlag", allDayFlag+""); //启用全天
        params.put("coordinate",tv_addres.getText().toString()); //经纬度描述
        params.put("startTime",startTime);      //开始时间
        params.put("endTime", endTime); //结束时间
        // Only an edit carries id; a new fence is posted to the same add URL without one.
        if(!TextUtils.isEmpty(intent_id)){
            params.put("id", intent_id); //id
        }



        OkHttpUtils
                .postString()
                .url("https://tsp.vendor.example/tsp-client/biz/electronicFence/add")
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        try {
                            JSONObject jsonobj = new JSONObject(response);
                            // getString turns a JSON boolean true into "true", so a boolean or a
                            // string success field both pass. On success the server's message is
                            // shown and the screen closes; otherwise the message shows as an error
                            // and the form stays open.
                            if (jsonobj.getString("success").equals("true")) {
                                ToastyUtil.showSuccess(ElectronicFenceSetupActivity.this, jsonobj.getString("message"));
                                finish();
                            } else {
                                ToastyUtil.showError(ElectronicFenceSetupActivity.this, jsonobj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        hideLoading();
                    }
                });

    }




}
