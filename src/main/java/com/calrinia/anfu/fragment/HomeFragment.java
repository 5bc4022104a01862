/*
 * Drives a home screen for the user's batteries in two modes, held in tabCatgeory. In mode 0 the
 * screen reads battery state from a remote service over HTTP. In mode 1 it reads state from a
 * battery connected over Bluetooth Low Energy. In mode 0, http_batteryList loads the batteries and
 * picks the one flagged as default, http_dcxx fills the gauges for it, and http_dcbqq with http_lx
 * sends a remote command and polls for its outcome. In mode 1, a popup links a device,
 * notifications are enabled and an authentication frame is written; once its reply arrives,
 * runTheTimer starts a command sender whose frames go out through lyWrite, and each later
 * notification is parsed into the same gauges. Three paths return to mode 0 (the server tab, the
 * popup's close action and a written control command), and each of them stops the sender, clears
 * the screen and reloads the server list.
 */
package com.calrinia.anfu.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.calrinia.anfu.BaseFragment;
import com.calrinia.anfu.R;
import com.calrinia.anfu.activity.BatteryBindingActivity;
import com.calrinia.anfu.activity.BatteryBindingManagementActivity;
import com.calrinia.anfu.activity.BatteryPackHeatingActivity;
import com.calrinia.anfu.activity.LoginActivity;
import com.calrinia.anfu.activity.ElectronicFenceSetupActivity;
import com.calrinia.anfu.activity.MapActivity;
import com.calrinia.anfu.activity.MessageActivity;
import com.calrinia.anfu.adapter.BatteryBlackGroundAdapter;
import com.calrinia.anfu.adapter.CellStateAdapter;
import com.calrinia.anfu.bean.BatteryBean;
import com.calrinia.anfu.bean.BatteryData;
import com.calrinia.anfu.popup.BatteryListPopup;
import com.calrinia.anfu.popup.BluetoothPopup;
import com.calrinia.anfu.popup.CommonPopup;
import com.calrinia.anfu.popup.DetalePopup;
import com.calrinia.anfu.popup.HomeBatteryPopup;
import com.calrinia.anfu.tool.AppConfig;
import com.calrinia.anfu.tool.JsonValueTool;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.ble.CommandSenderManager;
import com.calrinia.anfu.tool.ble.blesample.BatteryControlCommand;
import com.calrinia.anfu.tool.ble.blesample.operation.BatteryDataParser;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.orhanobut.hawk.Hawk;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Picks both the confirmation text and the action in popQzqd. CHONGQI and GUANBIDIANYUAN call
     * http_dcbqq with 2 or 4 in mode 0 and write a Bluetooth frame in mode 1. QINAGZHIQIDIONG
     * always calls http_dcbqq(3), and JIARE calls http_jr.
     */
    public enum CatgeoryEnum {
        CHONGQI,
        QINAGZHIQIDIONG,
        JIARE,
        GUANBIDIANYUAN
    }

    View view;
    /**
     * Code of the battery whose data the screen shows. It is set from the list's default entry or
     * from the selection popup, and clearUI empties it. http_dcxx returns at once while it is
     * empty.
     */
    String defaultBatteryCode = "";
    /**
     * Id sent with the heating, remote command and result polling requests. It is set and cleared
     * together with defaultBatteryCode, so the two always refer to the same list entry.
     */
    String defaultBatteryId = "";
    ImageView iv_message,iv_message2;
    ImageView iv_add,iv_add2;
    ImageView iv_wdsl,iv_wdsl2;
    RelativeLayout rl_package_status, rl_dxzt;
    RelativeLayout rl_dx_status,rl_dx_status2;
    RelativeLayout rl_dianxin_status;
    RelativeLayout ll_gbdy, ll_battery_pack_heating;
    LinearLayout rl_dcbwdzt;
    RelativeLayout rl_dx_view, rl_dcb_view;
    LinearLayout ll_dzwlss, ll_load_ui, ll_not_data;
    LinearLayout ll_select_battery;
    SwipeRecyclerView swiperecyclerview;
    SwipeRefreshLayout swiperefreshlayout;
    TextView tv_sydl, tv_zdy, tv_zdl, tv_wd, tv_time, tv_zgwd,tv_bd,tv_jrzt;
    TextView tv_my, tv_addres;
    ListView listview_battery_bg;
    ImageView iv_temp_1;
    RelativeLayout rl_title,rl_bz1,rl_bz2;
    TextView tv_danci,tv_danci_2;
    TextView tv_xunhuan,tv_xunhuan_2;
    RelativeLayout  rl_wl,ll_dcbqq,ll_dw,ll_dccq;

    /**
     * Batteries from the last list response that had records, in server order. The selection popup
     * shows their remarks at the same indexes. The add popup anchors on iv_add or iv_add2
     * depending on whether this list holds any entry.
     */
    List<BatteryBean> batteryData = new ArrayList<>();
    /**
     * Service and write characteristic UUIDs stored on a successful link. lyWrite sends nothing
     * while either of them is null.
     */
    String mUuid_service, mUuid_write;
    /**
     * Sender started by runTheTimer after authentication. closeTheTimer destroys it but keeps the
     * reference until runTheTimer replaces it.
     */
    private CommandSenderManager mCommandSender;
    CellStateAdapter mCellStateAdapter;
    /**
     * 0 means the screen follows the server and 1 means it follows the Bluetooth device. onStart,
     * the power button and the restart and power-off confirmations all branch on this value, and
     * it only becomes 1 after the adapter checks pass.
     */
    int tabCatgeory = 0;
    /**
     * Taken from the last successful monitoring response and passed to the map screen. They stay
     * null until such a response arrives, and the string concatenation in onClick then sends the
     * text "null".
     */
    String longitude, latitude;
    /**
     * Becomes true on the first notification that contains the authentication reply. Until then,
     * notifications are logged but not parsed. It is reset to false for each new link.
     */
    boolean mAuthentication = false;
    /**
     * Moment the remote command was accepted. http_lx measures its 15-second polling limit from
     * this value.
     */
    long startTime;
    /**
     * Highest reported temperature, passed to the heating screen. It is null until clearUI or a
     * monitoring response sets it to -40, and a parsed server value then replaces that.
     */
    Integer maxTemp;

    /**
     * Device of the current Bluetooth link. It is handed to the scan popup when the popup opens,
     * and it is disconnected on destroy and when leaving Bluetooth mode through the tab or a
     * control command.
     */
    BleDevice mBleDevice;

    /**
     * Creates the fragment with no arguments. All data is loaded later, from onStart and the click
     * handlers.
     */
    public static Fragment newInstance() {
        return new HomeFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.home_fragment1, null);
        // initView must run before addView, because addView registers listeners on the views that
        // initView looks up.
        initView();
        addView();
        return view;
    }
    /**
     * Runs every time the fragment becomes visible, so the battery list (in server mode) and the
     * unread badge reload each time. The spinner is stopped in case a refresh was still running
     * when the fragment left the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        swiperefreshlayout.setRefreshing(false);
        // In Bluetooth mode the list is not reloaded here, so returning to the screen keeps the
        // device's readings instead of replacing them with server data.
        if (tabCatgeory == 0) {
            http_batteryList();
        }
        http_wdsl();
    }
    /**
     * Looks up every view the fragment uses. It must run before addView and before any method that
     * touches these fields, since they are all null until assigned here.
     */
    private void initView() {
        ll_dccq= view.findViewById(R.id.ll_dccq);
        tv_addres= view.findViewById(R.id.tv_addres);
        rl_title= view.findViewById(R.id.rl_title);
        rl_bz1= view.findViewById(R.id.rl_bz1);
        rl_bz2= view.findViewById(R.id.rl_bz2);
        swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout);
        listview_battery_bg = view.findViewById(R.id.listview_battery_bg);
        rl_package_status = view.findViewById(R.id.rl_package_status);
        rl_dx_view = view.findViewById(R.id.rl_dx_view);
        rl_dcb_view = view.findViewById(R.id.rl_dcb_view);
        rl_dx_status = view.findViewById(R.id.rl_dx_status);
        rl_dianxin_status = view.findViewById(R.id.rl_dianxin_status);
        rl_dx_status2 = view.findViewById(R.id.rl_dx_status2);
        ll_gbdy = view.findViewById(R.id.ll_gbdy);
        tv_jrzt=view.findViewById(R.id.tv_jrzt);
        tv_time = view.findViewById(R.id.tv_time);
        tv_sydl = view.findViewById(R.id.tv_sydl);
        tv_zdy = view.findViewById(R.id.tv_zdy);
        tv_zdl = view.findViewById(R.id.tv_zdl);
        tv_wd = view.findViewById(R.id.tv_wd);
        tv_zgwd = view.findViewById(R.id.tv_zgwd);
        iv_message = view.findViewById(R.id.iv_message);
        iv_message2 = view.findViewById(R.id.iv_message2);
        iv_add = view.findViewById(R.id.iv_add);
        iv_add2= view.findViewById(R.id.iv_add2);
        ll_battery_pack_heating = view.findViewById(R.id.ll_battery_pack_heating);
        rl_dcbwdzt = view.findViewById(R.id.rl_dcbwdzt);
        rl_dxzt = view.findViewById(R.id.rl_dxzt);
        swiperecyclerview = view.findViewById(R.id.swiperecyclerview);
        ll_dzwlss = view.findViewById(R.id.ll_dzwlss);
        ll_select_battery = view.findViewById(R.id.ll_select_battery);
        iv_temp_1 = view.findViewById(R.id.iv_temp_1);
        ll_not_data = view.findViewById(R.id.ll_not_data);

        ll_load_ui = view.findViewById(R.id.ll_load_ui);
        tv_bd = view.findViewById(R.id.tv_bd);

        tv_my = view.findViewById(R.id.tv_my);

        iv_wdsl = view.findViewById(R.id.iv_wdsl);
        iv_wdsl2 = view.findViewById(R.id.iv_wdsl2);

        rl_wl=view.findViewById(R.id.rl_wl);
        ll_dcbqq=view.findViewById(R.id.ll_dcbqq);
        ll_dw=view.findViewById(R.id.ll_dw);
        tv_danci=view.findViewById(R.id.tv_danci);
        tv_danci_2=view.findViewById(R.id.tv_danci_2);
        tv_xunhuan=view.findViewById(R.id.tv_xunhuan);
        tv_xunhuan_2=view.findViewById(R.id.tv_xunhuan_2);
    }
    /**
     * Marks the server tab as selected. Both copies of the tab pair get the filled style and white
     * text on the server tab, and the outlined style and dark text on the Bluetooth tab. xhStyle
     * does the reverse, so one of the two must run whenever tabCatgeory changes.
     */
    private void dcStyle(){
        tv_danci.setBackgroundResource(R.drawable.select_yxsz_style_1);
        tv_danci_2.setBackgroundResource(R.drawable.select_yxsz_style_1);
        tv_xunhuan.setBackgroundResource(R.drawable.select_yxsz_style_no3);
        tv_xunhuan_2.setBackgroundResource(R.drawable.select_yxsz_style_no3);
        tv_danci.setTextColor(Color.parseColor("#ffffff"));
        tv_danci_2.setTextColor(Color.parseColor("#ffffff"));
        tv_xunhuan.setTextColor(Color.parseColor("#ff31354c"));
        tv_xunhuan_2.setTextColor(Color.parseColor("#ff31354c"));
    }
    private void xhStyle(){
        tv_xunhuan.setBackgroundResource(R.drawable.select_yxsz_style_2);
        tv_xunhuan_2.setBackgroundResource(R.drawable.select_yxsz_style_2);

        tv_danci.setBackgroundResource(R.drawable.select_yxsz_style_no2);
        tv_danci_2.setBackgroundResource(R.drawable.select_yxsz_style_no2);
        tv_xunhuan.setTextColor(Color.parseColor("#ffffff"));
        tv_xunhuan_2.setTextColor(Color.parseColor("#ffffff"));
        tv_danci.setTextColor(Color.parseColor("#ff31354c"));
        tv_danci_2.setTextColor(Color.parseColor("#ff31354c"));

    }
    /**
     * Routes every clickable control to onClick. A pull to refresh only re-reads the current
     * battery through http_dcxx; it does not reload the whole list.
     */
    private void addView() {
        tv_danci.setOnClickListener(this);
        tv_danci_2.setOnClickListener(this);
        tv_xunhuan.setOnClickListener(this);
        tv_xunhuan_2.setOnClickListener(this);
        ll_gbdy.setOnClickListener(this);
        rl_package_status.setOnClickListener(this);
        rl_dx_status.setOnClickListener(this);
        rl_dianxin_status.setOnClickListener(this);
        rl_dx_status2.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        iv_message2.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_add2.setOnClickListener(this);
        ll_battery_pack_heating.setOnClickListener(this);

        ll_dzwlss.setOnClickListener(this);
        ll_select_battery.setOnClickListener(this);
        tv_bd.setOnClickListener(this);
        rl_wl.setOnClickListener(this);
        ll_dcbqq.setOnClickListener(this);
        ll_dw.setOnClickListener(this);
        ll_dccq.setOnClickListener(this);
        swiperefreshlayout.setColorSchemeResources(R.color.blue_5D96FD);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                http_dcxx();
            }
        });
        // The title row appears only when the stored admin flag is exactly "1". A missing value
        // reads as an empty string and hides the row.
        String adminFlag=Hawk.get(AppConfig.HAWK_ADMINFLAG, "");
        if(!TextUtils.isEmpty(adminFlag)&&adminFlag.equals("1")){
            rl_title.setVisibility(View.VISIBLE);
        }else{
            rl_title.setVisibility(View.GONE);
        }
    }

    /**
     * Destroys any running sender before creating a new one, so two senders never write to the
     * device at the same time. Each command the sender reports as sent is written with type -1,
     * which lyWrite treats silently: no toast and no end of session. Errors reported by the sender
     * are ignored.
     */
    private void runTheTimer() {

        closeTheTimer();

        mCommandSender = new CommandSenderManager();
        mCommandSender.setOnCommandSendListener(new CommandSenderManager.OnCommandSendListener() {
            @Override
            public void onCommandSent(int sendIndex, byte[] sendData, String command) {
                lyWrite(command, -1);
            }

            @Override
            public void onCommandSendError(Throwable e) {

            }
        });
        mCommandSender.startSending();
    }

    /**
     * Does nothing when no sender has been created yet. A destroyed instance stays in the field
     * until runTheTimer assigns a new one.
     */
    private void closeTheTimer() {
        if (mCommandSender != null) {
            mCommandSender.destroy();
        }
    }

    @Override
    public void onDestroy() {
        // The Bluetooth link outlives onDestroyView and is only closed here, when the fragment
        // itself is destroyed, together with the command sender.
        super.onDestroy();
        closeTheTimer();
        if (mBleDevice != null) {
            BleManager.getInstance().disconnect(mBleDevice);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the refresh listener from the view being torn down.
        swiperefreshlayout.setOnRefreshListener(null);
    }

    @Override
    public void onClick(View v) {
        // Paired ids, such as iv_add with iv_add2 or tv_danci with tv_danci_2, share a case and
        // behave the same.
        switch (v.getId()) {
            case R.id.ll_battery_pack_heating:
                Intent heatingIntent = new Intent(getActivity(), BatteryPackHeatingActivity.class);
                heatingIntent.putExtra("batteryCode",defaultBatteryCode);
                heatingIntent.putExtra("defaultBatteryId",defaultBatteryId);
                // The heating screen receives the maximum temperature as text, falling back to
                // "-40" when nothing has been loaded yet.
                if (maxTemp==null){
                    heatingIntent.putExtra("maxTemp","-40");
                }else{
                    heatingIntent.putExtra("maxTemp",""+maxTemp);
                }
                startActivity(heatingIntent);
                break;
            case R.id.iv_add:
            case R.id.iv_add2:
                showHomeBatteryPopup();
                break;
            case R.id.iv_message:
            case R.id.iv_message2:
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_package_status:
            case R.id.rl_dianxin_status:
                // Shows the pack panel and its status rows and hides the cell panel. The next case
                // is the exact mirror, so the two must change together.
                rl_dcb_view.setVisibility(View.VISIBLE);
                rl_dx_view.setVisibility(View.GONE);
                rl_dcbwdzt.setVisibility(View.VISIBLE);
                rl_dxzt.setVisibility(View.GONE);
                rl_bz1.setVisibility(View.VISIBLE);
                rl_bz2.setVisibility(View.GONE);
                break;
            case R.id.rl_dx_status:
            case R.id.rl_dx_status2:
                rl_dcb_view.setVisibility(View.GONE);
                rl_dx_view.setVisibility(View.VISIBLE);
                rl_dxzt.setVisibility(View.VISIBLE);
                rl_dcbwdzt.setVisibility(View.GONE);
                rl_bz2.setVisibility(View.VISIBLE);
                rl_bz1.setVisibility(View.GONE);
                break;
            case R.id.ll_gbdy:
                // In Bluetooth mode the power button shows a notice popup instead of the power-off
                // confirmation.
                if (tabCatgeory==1){
                    pupLy();
                }else {
                    popQzqd(CatgeoryEnum.GUANBIDIANYUAN);
                }
                break;
            case R.id.ll_dcbqq:
                // Forced start always goes through the server, whatever the current mode.
                popQzqd(CatgeoryEnum.QINAGZHIQIDIONG);
                break;
            case R.id.ll_dccq:
                popQzqd(CatgeoryEnum.CHONGQI);
                break;
                case R.id.ll_dw:
                    Intent mapIntent = new Intent(getActivity(), MapActivity.class);
                    // The ""+ prefix turns a null coordinate into the text "null" rather than a
                    // missing extra.
                    mapIntent.putExtra("longitude",""+longitude);
                    mapIntent.putExtra("latitude",""+latitude);
                    startActivity(mapIntent);
                    break;
            case R.id.ll_dzwlss:
                Intent fenceIntent = new Intent(getActivity(), ElectronicFenceSetupActivity.class);
                fenceIntent.putExtra("batteryCode", defaultBatteryCode);
                fenceIntent.putExtra("intent_allDayFlag", "0");
                startActivity(fenceIntent);
                break;
            case R.id.ll_select_battery:
                showBatteryListPopup();
                break;
            case R.id.tv_bd:
                Intent intent1 = new Intent(getActivity(), BatteryBindingActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_danci:
            case R.id.tv_danci_2:
                // Returning to server mode: the sender stops, the screen and default battery are
                // cleared, the style flips, the device is disconnected and the list reload picks
                // the default battery again.
                closeTheTimer();
                clearUI();
                tabCatgeory = 0;
                dcStyle();
                if (mBleDevice != null) {
                    BleManager.getInstance().disconnect(mBleDevice);
                }
                http_batteryList();
                break;
            case R.id.tv_xunhuan:
            case R.id.tv_xunhuan_2:
                // The mode and the style switch to Bluetooth only once the scan popup opens.
                // From API 31 the Bluetooth scan and connect permissions must be granted at
                // runtime. RxPermissions emits a single true only when every listed permission is
                // granted.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                    RxPermissions mRxPermission = new RxPermissions(getActivity());
                    mRxPermission.request(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT).
                            subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                }
                                @Override
                                public void onNext(@NonNull Boolean granted) {
                                    if (granted) {
                                        // Granted permissions are not enough on their own. A
                                        // device with no adapter, or with Bluetooth turned off,
                                        // gets a warning and the mode stays as it was.
                                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                                        if (defaultAdapter == null) {
                                            ToastyUtil.showWarning(getActivity(),"该设备不支持蓝牙");
                                        } else if (!defaultAdapter.isEnabled()) {
                                            ToastyUtil.showWarning(getActivity(),"请先开启蓝牙！");
                                        } else {
                                            tabCatgeory=1;
                                            xhStyle();
                                            showBluetoothPopUp();
                                        }
                                    } else {
                                        // On refusal, a second request for the two Bluetooth
                                        // permissions alone is made and its result ignored, and
                                        // the warning is shown either way. The inner SDK check
                                        // always holds here, because this observer is only created
                                        // on API 31 and above.
                                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                                            mRxPermission.request(Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT).subscribe();
                                        }
                                        ToastyUtil.showWarning(getActivity(),"请您开启所有权限，才能使用蓝牙！");
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable throwable) {
                                }
                                @Override
                                public void onComplete() {
                                }
                            });
                }else{
                    // Below API 31 no runtime request is made. Only the adapter checks run before
                    // switching to Bluetooth mode.
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (defaultAdapter == null) {
                        ToastyUtil.showWarning(getActivity(),"该设备不支持蓝牙");
                    } else if (!defaultAdapter.isEnabled()) {
                        ToastyUtil.showWarning(getActivity(),"请先开启蓝牙！");
                    } else {
                        tabCatgeory=1;
                        xhStyle();
                        showBluetoothPopUp();
                    }
                }

                break;
        }
    }

    /**
     * Notice shown instead of a power-off confirmation while in Bluetooth mode. Its buttons do
     * nothing beyond closing it.
     */
    public void pupLy() {
        CommonPopup actionTaskPopup = new CommonPopup("蓝牙模式下，禁止关闭电源！", getActivity(), new CommonPopup.OnActionClickListener() {

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onDismiss() {

            }
        });
        new XPopup.Builder(getActivity()).asCustom(actionTaskPopup).show();
    }

    /**
     * Opens the scan and connect popup. It ignores the back key and outside touches, so it closes
     * only through its own callbacks. The current device is passed in so the popup can show the
     * existing link.
     */
    private void showBluetoothPopUp() {
        BluetoothPopup bluetoothPopup = new BluetoothPopup(getActivity(),mBleDevice, new BluetoothPopup.OnActionClickListener() {
            @Override
            public void onDismiss() {
                // Closing the popup with no connected device returns to server mode. With a device
                // still connected, mode 1 is kept. The scan is cancelled in both cases.
                if (BleManager.getInstance().getAllConnectedDevice().size() == 0) {
                    tabCatgeory = 0;
                    dcStyle();
                    http_batteryList();
                }
                KLog.e("关闭蓝牙搜索");
                BleManager.getInstance().cancelScan();
            }

            @Override
            public void linkSuccessful(BleDevice mBleDevice, String mUuid_service, String uuid_notify, String mUuid_write, String name) {
                ToastyUtil.showSuccess(getActivity(),"连接成功！");
                // Each new link starts unauthenticated and with a cleared screen. clearUI also
                // empties batteryData and the default battery, so the server-mode fields stay
                // empty while the device is shown.
                mAuthentication = false;
                clearUI();
                HomeFragment.this.mBleDevice = mBleDevice;
                tv_my.setText(name);
                HomeFragment.this.mUuid_service = mUuid_service;
                HomeFragment.this.mUuid_write = mUuid_write;

                // Notifications are enabled before the authentication frame is written, because
                // the reply is detected among incoming notifications; that is why the write sits
                // in onNotifySuccess.
                BleManager.getInstance().notify(mBleDevice, mUuid_service, uuid_notify, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        KLog.e("德玛西亚-通知完成", "\n" + " 通知ID " + uuid_notify + "\n" + " 写入ID " + mUuid_write);
                        ll_load_ui.setVisibility(View.VISIBLE);
                        ll_not_data.setVisibility(View.GONE);
                        //鉴权指令
                        String defaultPassword="C0 01 02 03 04 05 06 FF FF FF FF FF FF FF FF FF FF FF 00 51";
                        // Type 2 marks the authentication write. lyWrite neither toasts nor ends
                        // the session for it.
                        lyWrite(defaultPassword, 2);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        KLog.e("接收到的数据" + exception.toString());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        //接收到的数据
                        String res = HexUtil.formatHexString(data, true);
                        KLog.e("∞ 蓝牙通知:", res);
                        // The reply is matched as a substring. Spaces are stripped and case is
                        // lowered on both sides, so the spacing in this literal and in the
                        // formatted notification does not matter.
                        String authReply="C0  01 02 03 04 05 06";
                        authReply=authReply.replaceAll(" ","").toLowerCase();
                        if(res.replaceAll(" ","").toLowerCase().contains(authReply)){
                            Log.e("恭喜你","鉴权成功");
                            // Only the first matching reply starts the sender. Later matches leave
                            // the running sender alone.
                            if (!mAuthentication){
                                mAuthentication=true;
                                runTheTimer();
                            }

                        }
                        // This block also runs for the notification that carried the
                        // authentication reply, so that frame is passed to the parser as well.
                        if(mAuthentication){
                            // The timestamp is the phone's clock when the notification arrives,
                            // not a time reported by the device.
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            tv_time.setText("最后更新时间:" + format1.format(new Date()));
                            //数据解析
                            BatteryData parsedData = BatteryDataParser.parseHexData(res);
                            if (parsedData != null) {
                                Integer soc = parsedData.getSoc();
                                if (soc != null) {
                                    tv_sydl.setText(soc + "");
                                    // Colour level of the gauge: above 50 is level 1, 21 to 50 is
                                    // level 2, 1 to 20 is level 3, and 0 or below stays 0. For
                                    // example, soc 30 gives level 2.
                                    int number =0;
                                    if (soc > 50) {
                                        number =1;
                                    } else if (soc > 20) {
                                        number =2;
                                    } else if (soc > 0) {
                                        number =3;
                                    }
                                    // The gauge has 27 steps, scaled by SOC and truncated. For
                                    // example, soc 75 gives 0.01 × 75 × 27 = 20.25, so 20 steps;
                                    // soc 10 gives 2.7, so 2 steps.
                                    float percentage = soc;
                                    double number1 = 0.01 * percentage;
                                    double number2 = 27 * number1;
                                    int nfinalSize = (int) number2;
                                    BatteryBlackGroundAdapter batteryAdapter = new BatteryBlackGroundAdapter(nfinalSize, number, getActivity());
                                    listview_battery_bg.setAdapter(batteryAdapter);
                                }
                                Integer heatSta = parsedData.getHeatingStatus();
                                if (heatSta != null) {
                                    String heatStatus="";
                                    // Uses the same status codes and labels as the server path in
                                    // http_dcxx. Any other code shows the unknown label.
                                    switch (heatSta) {
                                        case 0:
                                            heatStatus="初始化状态";
                                            break;
                                        case 1:
                                            heatStatus="关闭状态";
                                            break;
                                        case 2:
                                            heatStatus="开启状态";
                                            break;
                                        case 3:
                                            heatStatus="预约状态";
                                            break;
                                        default:
                                            heatStatus="未知状态";
                                            break;
                                    }
                                    KLog.e("蓝牙接收状态数据=="+heatStatus);
                                    tv_jrzt.setText(heatStatus);
                                   }

                                Integer temperatureMin = parsedData.getTemperatureMin();
                                Integer temperatureMax = parsedData.getTemperatureMax();
                                // Each temperature updates only when the frame carries it, so a
                                // frame without temperatures keeps the last values shown.
                                if (temperatureMin != null) {
                                    tv_wd.setText(temperatureMin+"");
                                }
                                if (temperatureMax != null) {
                                    tv_zgwd.setText(temperatureMax+"");
                                }
                                float current = parsedData.getCurrent();
                                // Current and voltage are shown only when above zero, formatted to
                                // three decimals in the default locale. A zero or negative reading
                                // leaves the previous text in place.
                                if (current > 0) {
                                    String formattedNumber = String.format("%.3f", current);
                                    if (formattedNumber != null) {
                                        tv_zdl.setText(formattedNumber);
                                    }
                                }

                                float totalVoltage = parsedData.getTotalVoltage();
                                if (totalVoltage > 0) {
                                    KLog.i("电压结果", totalVoltage + "");
                                    String formattedNumber = String.format("%.3f", totalVoltage);
                                    if (formattedNumber != null) {
                                        tv_zdy.setText(formattedNumber);
                                    }
                                    KLog.e("电压参数解析===="+res+"电压结果", totalVoltage + "");
                                }
                                Integer cell0 = parsedData.getCell0();
                                Integer cell1 = parsedData.getCell1();
                                Integer cell2 = parsedData.getCell2();
                                Integer cell3 = parsedData.getCell3();
                                Integer cell4 = parsedData.getCell4();
                                Integer cell5 = parsedData.getCell5();
                                Integer cell6 = parsedData.getCell6();
                                Integer cell7 = parsedData.getCell7();
                                // A frame with no cell voltage at all returns here. The gauges
                                // above have already been updated by then, but the cell grid keeps
                                // its previous content.
                                boolean isNullCell = true;
                                Integer[] cells = {cell0, cell1, cell2, cell3, cell4, cell5, cell6, cell7};
                                for (Integer cell : cells) {
                                    if (cell != null) {
                                        isNullCell = false;
                                        break;
                                    }
                                }

                                if (isNullCell) {
                                    return;
                                }

                                // Missing cells become empty strings, so each of the eight values
                                // keeps its position. The five-column grid lays them out as a row
                                // of 5 and a row of 3.
                                List<String> mData = new ArrayList<>(8);
                                for (Integer cell : cells) {
                                    mData.add(cell != null ? cell.toString() : "");
                                }
                                mCellStateAdapter = new CellStateAdapter(mData);
                                swiperecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                                swiperecyclerview.setAdapter(mCellStateAdapter);
                            }

                        }

                    }
                });
            }

            @Override
            public void closeBle() {
                // Resets the screen, stops the sender, forgets the device and reloads the server
                // list, so the next link starts from a fresh state.
                clearUI();
                closeTheTimer();
                mBleDevice = null;
                tabCatgeory = 0;
                dcStyle();
                http_batteryList();
            }

            @Override
            public void verify() {

            }
        });
        new XPopup.Builder(getActivity()).autoOpenSoftInput(false).autoFocusEditText(false).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(bluetoothPopup).show();

    }

    /**
     * Writes a spaced hex command to the linked device. Type -1 is used for sender frames, 2 for
     * authentication and 1 for control commands, and only type 1 reacts to the outcome. When no
     * device or UUID is known the call does nothing and shows no error.
     */
    private void lyWrite(String command, int type) {
        Log.i("写入类别" + type, "写入的指令" + command);
        if (mBleDevice != null && mUuid_service != null && mUuid_write != null) {
            // Spaces are removed before the hex conversion, so spaced and unspaced forms of a
            // command produce the same bytes.
            command = command.replace(" ", "");
            BleManager.getInstance().write(
                    mBleDevice,
                    mUuid_service,
                    mUuid_write,
                    HexUtil.hexStringToBytes(command),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // After a control command is written the session ends: the sender
                            // stops, the screen clears, the mode returns to 0, the device is
                            // disconnected and the server list reloads.
                            if (type==1) {
                                ToastyUtil.showSuccess(getContext(), "操作成功！");
                                closeTheTimer();
                                clearUI();
                                tabCatgeory = 0;
                                dcStyle();
                                if (mBleDevice != null) {
                                    BleManager.getInstance().disconnect(mBleDevice);
                                }
                                http_batteryList();
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            // A failed control write only shows an error. The session and the
                            // sender keep running.
                            if (type==1) {
                                ToastyUtil.showError(getContext(), "操作失败！");
                            }
                        }
                    });
        }
    }

    /**
     * Shows a confirmation for the chosen command and runs it only from the right button. The left
     * button and dismissal do nothing.
     */
    public void popQzqd(CatgeoryEnum catgeory) {
        String message = "";

        switch (catgeory) {
            case CHONGQI:
                message = "确认发送重启指令吗？";

                break;
            case QINAGZHIQIDIONG:
                message = "确认发送强制启动指令吗？";

                break;
            case JIARE:
                message = "确认发送加热指令吗？";

                break;
            case GUANBIDIANYUAN:
                message = "确认发送关闭电源指令吗？";

                break;
        }

        DetalePopup actionTaskPopup = new DetalePopup(message, getActivity(), new DetalePopup.OnActionClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // tabCatgeory is read when the right button is pressed, not when the popup opened.
                switch (catgeory) {
                    case CHONGQI:
                        if (tabCatgeory == 0) {
                            http_dcbqq(2);
                        } else {
                            // A new command builder is created per confirmation. The frame it
                            // returns is written with type 1, which ends the Bluetooth session
                            // once the write succeeds.
                            BatteryControlCommand controlCommand = new BatteryControlCommand();
                            lyWrite(controlCommand.getRestartCommand(), 1);
                        }
                        break;
                    case QINAGZHIQIDIONG:
                        http_dcbqq(3);
                        break;
                    case JIARE:
                        http_jr();
                        break;
                    case GUANBIDIANYUAN:
                        if (tabCatgeory == 0) {
                            http_dcbqq(4);
                        } else {
                            BatteryControlCommand controlCommand = new BatteryControlCommand();
                            lyWrite(controlCommand.getShutdownCommand(), 1);
                        }
                        break;
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        new XPopup.Builder(getActivity()).asCustom(actionTaskPopup).show();
    }


    /**
     * Menu whose two entries open the binding screen and the binding management screen.
     */
    private void showHomeBatteryPopup() {
        HomeBatteryPopup tanChuangDeom = new HomeBatteryPopup(getActivity(), new HomeBatteryPopup.OnActionClickListener() {


            @Override
            public void onDismiss() {

            }

            @Override
            public void batteryBinding() {
                Intent intent1 = new Intent(getActivity(), BatteryBindingActivity.class);
                startActivity(intent1);
            }

            @Override
            public void batteryBindingManagement() {
                Intent intent1 = new Intent(getActivity(), BatteryBindingManagementActivity.class);
                startActivity(intent1);
            }
        });
        // Anchors on iv_add when batteryData holds entries and on iv_add2 otherwise.
        new XPopup.Builder(getActivity()).autoOpenSoftInput(false).hasShadowBg(false).atView(batteryData.size() > 0 ? iv_add : iv_add2).autoFocusEditText(false).asCustom(tanChuangDeom).show();
    }


    /**
     * Lists the remarks of each battery in batteryData. The chosen position indexes back into
     * batteryData, so both lists must keep the same order while the popup is open.
     */
    private void showBatteryListPopup() {
        List<String> items = new ArrayList<>();
        if(batteryData==null){
            return;
        }
        for (int i = 0; i < batteryData.size(); i++) {
            items.add(batteryData.get(i).getRemarks());
        }
        BatteryListPopup tanchuang = new BatteryListPopup(getActivity(), items, new BatteryListPopup.OnActionClickListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onSelectItem(int position) {
                defaultBatteryCode = batteryData.get(position).getBatteryCode();
                defaultBatteryId = batteryData.get(position).getBatteryId();
                // Both requests go out together: the server-side change and the monitoring read
                // for the new code. The read does not wait for the change to be accepted.
                http_select_battery(position);
                http_dcxx();
            }
        });
        new XPopup.Builder(getActivity()).autoOpenSoftInput(false).hasShadowBg(false).atView(iv_temp_1).autoFocusEditText(false).asCustom(tanchuang).show();
    }

    /**
     * Loads up to 100 of the user's batteries. On code 200 with records, batteryData is replaced,
     * and every entry flagged "1" sets the label and default battery and starts http_dcxx. With
     * several flagged entries, each starts a read and the last one keeps the fields. An empty list
     * shows the no-data view and leaves batteryData untouched. Network errors are ignored.
     */
    public void http_batteryList() {
        OkHttpUtils.get().url("https://tsp.service.example/tsp-client/bms/batteryInfo/my?pageSize=100").build().execute(new MyStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("电池列表接口===", response + "====");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("200")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                                // The records array is turned back into text and parsed with
                                // fastjson into BatteryBean objects.
                                List<BatteryBean> batteryBeanList = JSON.parseArray(jsonObject1.getJSONArray("records").toString(), BatteryBean.class);
                                if (batteryBeanList != null && batteryBeanList.size() > 0) {
                                    ll_load_ui.setVisibility(View.VISIBLE);
                                    ll_not_data.setVisibility(View.GONE);
                                    batteryData.clear();
                                    batteryData.addAll(batteryBeanList);
                                    for (int i = 0; i < batteryBeanList.size(); i++) {
                                        if (!TextUtils.isEmpty(batteryBeanList.get(i).getDefaultFlag()) && batteryBeanList.get(i).getDefaultFlag().equals("1")) {
                                            tv_my.setText(batteryBeanList.get(i).getRemarks());
                                            defaultBatteryCode = batteryBeanList.get(i).getBatteryCode();
                                            defaultBatteryId = batteryBeanList.get(i).getBatteryId();
                                            http_dcxx();
                                            KLog.e("默认id==" + defaultBatteryCode);
                                        }
                                    }

                                } else {
                                    ll_load_ui.setVisibility(View.GONE);
                                    ll_not_data.setVisibility(View.VISIBLE);
                                }
                            } else if (jsonObject.getString("code").equals("401")) {
                                // Code 401 wipes every stored value, then stores the first-login
                                // marker and opens the login screen. The marker is written after
                                // deleteAll so that it survives the wipe.
                                Hawk.deleteAll();
                                Hawk.put("firstLogin", "isLogin");
                                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent1);
                            } else {
                                if(getContext()!=null) {
                                    ToastyUtil.showWarning(getContext(), jsonObject.getString("message") + "");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
    /**
     * Returns every gauge to its placeholder and empties batteryData and the default battery. The
     * data view stays visible rather than the no-data view. The gauges reset here match the reset
     * at the top of http_dcxx, so a new gauge must be added to both.
     */
    private void clearUI(){
        ll_load_ui.setVisibility(View.VISIBLE);
        ll_not_data.setVisibility(View.GONE);
        batteryData.clear();
        tv_my.setText("");

        defaultBatteryCode = "";
        defaultBatteryId = "";

        List<String> emptyCells=new ArrayList<>();
        mCellStateAdapter = new CellStateAdapter(emptyCells);
        swiperecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        swiperecyclerview.setAdapter(mCellStateAdapter);
        tv_zdl.setText("-");
        tv_zdy.setText("-");
        tv_sydl.setText("-");
        tv_addres.setText("-");
        BatteryBlackGroundAdapter batteryAdapter = new BatteryBlackGroundAdapter(0, 1, getActivity());
        listview_battery_bg.setAdapter(batteryAdapter);
        tv_time.setText("最后更新时间:");
        tv_wd.setText("-");
        tv_zgwd.setText("-");
        tv_jrzt.setText("-");
        // -40 is also the value the heating screen receives when maxTemp is null.
        maxTemp=-40;
    }
    /**
     * Asks the server to make the battery at this position the default. On success the label
     * updates and the list reload picks up the new default flag. position is read from batteryData
     * again when the response arrives.
     */
    public void http_select_battery(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("batteryCode", batteryData.get(position).getBatteryCode());
        OkHttpUtils.postString().url("https://tsp.service.example/tsp-client/bms/batteryInfo/change").content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback(getActivity()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("200")) {
                                tv_my.setText(batteryData.get(position).getRemarks());
                                http_batteryList();
                            } else {
                                ToastyUtil.showError(getActivity(), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Fetches the unread message count and shows both badge icons when it is above zero, hiding
     * both otherwise. A missing or non-numeric result throws JSONException, which is only printed.
     */
    public void http_wdsl() {
        OkHttpUtils.get().url("https://tsp.service.example/tsp-client/bms/pushMessageInfo/getUnreadMessageCount").build().execute(new MyStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("200")) {
                                if (jsonObject.getInt("result") > 0) {
                                    iv_wdsl.setVisibility(View.VISIBLE);
                                    iv_wdsl2.setVisibility(View.VISIBLE);
                                } else {
                                    iv_wdsl.setVisibility(View.GONE);
                                    iv_wdsl2.setVisibility(View.GONE);
                                }
                            } else {
                                if(getContext()!=null) {
                                    ToastyUtil.showError(getContext(), jsonObject.getString("message") + "");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Reads the latest state of defaultBatteryCode from the server. Every response first resets
     * all gauges to placeholders, so values from an earlier battery do not survive an error code
     * or a partial result. Both responses and network errors stop the refresh spinner.
     */
    public void http_dcxx() {
        if(TextUtils.isEmpty(defaultBatteryCode)){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("batteryCode", defaultBatteryCode);
        OkHttpUtils.postString().url("https://tsp.service.example/tsp-client/bms/batteryInfo/monitoringByCode").content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback(getActivity()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swiperefreshlayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        swiperefreshlayout.setRefreshing(false);
                        List<String> emptyCells=new ArrayList<>();
                        mCellStateAdapter = new CellStateAdapter(emptyCells);
                        swiperecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                        swiperecyclerview.setAdapter(mCellStateAdapter);
                        tv_zdl.setText("-");
                        tv_zdy.setText("-");
                        tv_sydl.setText("-");
                        tv_addres.setText("-");
                        BatteryBlackGroundAdapter batteryAdapter = new BatteryBlackGroundAdapter(0, 1, getActivity());
                        listview_battery_bg.setAdapter(batteryAdapter);
                        tv_time.setText("最后更新时间:");
                        tv_wd.setText("-");
                        tv_zgwd.setText("-");
                        tv_jrzt.setText("-");
                        maxTemp=-40;
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("200")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                                // All fields are read as text. The eight cell voltages are kept in
                                // slot order for the grid, and the coordinates are stored for the
                                // map screen.
                                String cellVoltage_0 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_0");
                                String cellVoltage_1 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_1");
                                String cellVoltage_2 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_2");
                                String cellVoltage_3 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_3");
                                String cellVoltage_4 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_4");
                                String cellVoltage_5 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_5");
                                String cellVoltage_6 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_6");
                                String cellVoltage_7 = JsonValueTool.getStringOrDefault(jsonObject1, "cellVoltage_7");
                                String voltage = JsonValueTool.getStringOrDefault(jsonObject1, "totalVoltage");
                                String time = JsonValueTool.getStringOrDefault(jsonObject1, "time");
                                String jdl = JsonValueTool.getStringOrDefault(jsonObject1, "current");
                                String percentage = JsonValueTool.getStringOrDefault(jsonObject1, "soc");
                                String addres = JsonValueTool.getStringOrDefault(jsonObject1, "address");
                                String heatingStatus = JsonValueTool.getStringOrDefault(jsonObject1, "heatingStatus");
                                String yjz = JsonValueTool.getStringOrDefault(jsonObject1, "temperature_min");
                                String yhcd = JsonValueTool.getStringOrDefault(jsonObject1, "temperature_max");
                                longitude = JsonValueTool.getStringOrDefault(jsonObject1, "longitude");
                                latitude = JsonValueTool.getStringOrDefault(jsonObject1, "latitude");

                                List<String> cellVoltages = new ArrayList<>();
                                cellVoltages.add(cellVoltage_0);
                                cellVoltages.add(cellVoltage_1);
                                cellVoltages.add(cellVoltage_2);
                                cellVoltages.add(cellVoltage_3);
                                cellVoltages.add(cellVoltage_4);
                                cellVoltages.add(cellVoltage_5);
                                cellVoltages.add(cellVoltage_6);
                                cellVoltages.add(cellVoltage_7);
                                mCellStateAdapter = new CellStateAdapter(cellVoltages);
                                swiperecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                                swiperecyclerview.setAdapter(mCellStateAdapter);
                                // An empty current or voltage shows "-", while the SOC text is
                                // shown exactly as received.
                                tv_zdl.setText(jdl.length() > 0 ? jdl : "-");
                                tv_zdy.setText(TextUtils.isEmpty(voltage) ? "-" : voltage);
                                tv_sydl.setText(percentage);
                                tv_addres.setText(TextUtils.isEmpty(addres) ? "-" : addres);
                                int number = 0;
                                // Same gauge rule as the Bluetooth path. For example, "64" gives
                                // 0.01 × 64 × 27 = 17.28, so 17 steps at level 1. Text that is not
                                // an integer, such as "64.5", counts as 0, which gives no steps
                                // and level 0.
                                if (!TextUtils.isEmpty(percentage)) {
                                    try {
                                        number = Integer.parseInt(percentage);
                                    }catch (Exception e){
                                        number = 0;
                                    }
                                }
                                double number1 = 0.01 * number;
                                double number2 = 27 * number1;
                                int nfinalSize = (int) number2;
                                Log.e("重新计算percentage===", number + "");
                                Log.e("重新计算percentage===number", number1 + "");
                                Log.e("重新计算percentage===nfinalSize", nfinalSize + "");
                                int number3;
                                if (number > 50) {
                                    number3 = 1;
                                } else if (number > 20) {
                                    number3 = 2;
                                } else if (number > 0) {
                                    number3 = 3;
                                } else {
                                    number3 = 0;
                                }
                                batteryAdapter = new BatteryBlackGroundAdapter(nfinalSize, number3, getActivity());
                                listview_battery_bg.setAdapter(batteryAdapter);
                                tv_time.setText("最后更新时间:" + time);
                                // The literal text "null" is treated the same as an empty value.
                                if(!TextUtils.isEmpty(yjz)&&!yjz.equals("null")) {
                                    tv_wd.setText(yjz);
                                }else{
                                    tv_wd.setText("-");
                                }
                                if(!TextUtils.isEmpty(yhcd)&&!yhcd.equals("null")) {
                                    tv_zgwd.setText(yhcd);
                                    // A maximum that is not an integer, such as "12.5", leaves
                                    // maxTemp at -40 while the text field still shows the value.
                                    try {
                                        maxTemp = Integer.parseInt(yhcd);
                                    }catch (Exception e){

                                    }
                                }else{
                                    tv_zgwd.setText("-");
                                }
                                String content = "";
                                // Codes "0" to "3" map to the same labels as the Bluetooth path.
                                // Anything else, including an empty value, shows the unknown
                                // label.
                                switch (heatingStatus){
                                    case "0":
                                        content="初始化状态";
                                        break;
                                    case "1":
                                        content="关闭状态";
                                        break;
                                    case "2":
                                        content="开启状态";
                                        break;
                                    case "3":
                                        content="预约状态";
                                        break;
                                    default:
                                        content="未知状态";
                                        break;
                                }
                                tv_jrzt.setText(content);
                            } else {
                                // The error toast appears only when the stored selected tab is
                                // "home", so failures while another tab is showing produce no
                                // toast.
                                String selectTab=Hawk.get("selectTab", "");
                                if(!TextUtils.isEmpty(selectTab)&&selectTab.equals("home")) {
                                    ToastyUtil.showError(getActivity(), jsonObject.getString("message"));
                                }

                                emptyCells=new ArrayList<>();
                                mCellStateAdapter = new CellStateAdapter(emptyCells);
                                swiperecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                                swiperecyclerview.setAdapter(mCellStateAdapter);
                                tv_zdl.setText("-");
                                tv_zdy.setText("-");
                                tv_sydl.setText("-");
                                tv_addres.setText("-");
                                batteryAdapter = new BatteryBlackGroundAdapter(0, 1, getActivity());
                                listview_battery_bg.setAdapter(batteryAdapter);
                                tv_time.setText("最后更新时间:");
                                tv_wd.setText("-");
                                tv_zgwd.setText("-");
                                tv_jrzt.setText("-");
                                maxTemp=-40;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Sends the heating request with param "1" for the default battery and shows the server's
     * message either way. Unlike http_dcbqq, no result polling follows.
     */
    public void http_jr() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("batteryId", defaultBatteryId);
        params.put("param", "1");
        OkHttpUtils.postString().url("https://tsp.service.example/tsp-client/iot/remote/heating").content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback(getActivity()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("200")) {
                                ToastyUtil.showSuccess(getActivity(), jsonObject.getString("message"));
                            } else {
                                ToastyUtil.showError(getActivity(), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Sends a remote equipment command chosen in popQzqd: 2 for restart, 3 for forced start, 4 for
     * power off. When the server accepts it, the result holds a transaction number, the start time
     * is recorded and http_lx polls for the outcome.
     */
    public void http_dcbqq(int param) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("batteryId", defaultBatteryId);
        params.put("param", param + "");
        OkHttpUtils.postString().url("https://tsp.service.example/tsp-client/iot/remote/equipment").content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback(getActivity()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("200")) {
                                String txnNo = jsonObject.getString("result");
                                // startTime must be set before the first poll, because http_lx
                                // measures its 15-second limit from it.
                                startTime = System.currentTimeMillis();
                                http_lx(txnNo);
                            } else {
                                ToastyUtil.showError(getActivity(), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Polls the outcome of a remote command. Code 200 ends with the server's message as success,
     * and any code other than 200 or 201 ends with it as an error. Code 201 sends the same request
     * again as soon as the answer arrives, with no wait in between. For example, a command
     * accepted at 0 ms that gets a 201 at 16 000 ms gives 16 000 > 15 000 and stops with the
     * timeout error.
     */
    public void http_lx(String txnNo) {
        // Each round calls showLoading again. The loader is hidden on 200, on timeout, on any
        // other code or on a network error.
        showLoading();
        OkHttpUtils.get().url("https://tsp.service.example/tsp-client/iot/remote/result?batteryId=" + defaultBatteryId + "&txnNo=" + txnNo).build().execute(new MyStringCallback(getActivity()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("code").equals("200")) {
                        hideLoading();
                        ToastyUtil.showSuccess(getActivity(), jsonObject.getString("message"));
                    } else if (jsonObject.getString("code").equals("201")) {
                        long currentTime = System.currentTimeMillis();
                        long numberCount = currentTime - startTime;
                        if (numberCount > 15 * 1000) {
                            hideLoading();
                            ToastyUtil.showError(getActivity(), "请求超时已经超过15s，请检查设备。");
                            return;
                        }
                        http_lx(txnNo);
                    } else {
                        hideLoading();
                        ToastyUtil.showError(getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
