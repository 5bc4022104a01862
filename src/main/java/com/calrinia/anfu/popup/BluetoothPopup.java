/*
 * Shows a bottom-sheet list of nearby BLE devices and lets the user connect to one or disconnect.
 * When the sheet is created, any running scan is cancelled and a filtered scan starts 200 ms
 * later. Results fill lvData, which backs the adapter. Devices already connected are kept across
 * rescans, and a device passed to the constructor is added when the scan finishes. Tapping a row's
 * connect button either disconnects everything and polls until no listed device is connected, then
 * closes the sheet, or connects to that device. After a connection, the device's GATT services are
 * searched for a notify or indicate characteristic and a write characteristic, and the chosen
 * UUIDs are sent to linkSuccessful.
 */
package com.calrinia.anfu.popup;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calrinia.anfu.R;
import com.calrinia.anfu.adapter.BluetoothAdapter;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.ble.BleHelper;
import com.calrinia.anfu.view.LoadingDialog;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.socks.library.KLog;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPopup extends BottomPopupView {

    Button btn_scan, btn_close;
    SwipeRecyclerView list_device;
    Button btn_title;
    BluetoothAdapter mBluetoothAdapter;
    List<BleDevice> lvData = new ArrayList<>();

    private OnActionClickListener listener;
    /**
     * Created in onCreate and shown during connection and disconnect polling. Every path that ends
     * those operations dismisses it.
     */
    LoadingDialog progressDialog;
    //蓝牙服务
    private final static String serviceUUID = "0000FFE0-0000-1000-8000-00805F9B34FB";
    /**
     * Static, so the flag is shared by all instances and lets the static cancelScan work without
     * an instance.
     */
    private static boolean mIsScanning = false;//是否开始搜索

    /**
     * Added to the list when a scan finishes, unless a listed device already has the same name.
     */
    BleDevice bleDevice_g;

    public BluetoothPopup(Context context, BleDevice bleDevice, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
        this.bleDevice_g = bleDevice;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage("加载中...");

        btn_scan = findViewById(R.id.btn_scan);
        btn_close = findViewById(R.id.btn_close);
        list_device = findViewById(R.id.list_device);
        btn_title = findViewById(R.id.btn_title);

        initAdapterView();

        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rescan first stops any running scan, and the new scan starts 200 ms later on
                // the main thread.
                cancelScan();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    startBleScan();
                }, 200);//延迟200ms执行
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The same cancel-then-delayed-start order used by the scan button, run once when the
        // sheet is created.
        cancelScan();
        //主线程延迟200毫秒执行开始搜索
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startBleScan();
        }, 200);//延迟200ms执行


    }


    /**
     * Polls every 200 ms on the main thread by posting itself again until no device in lvData
     * reports as connected. Only then does it close the loading dialog and the sheet and call
     * closeBle. The loading dialog's show is called again on each retry.
     */
    private void checkAllDisconnectedAndProceed() {
        progressDialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            boolean allDisconnected = true;

            // 遍历lvData里所有设备，检查是否有任何一个连接上
            for (BleDevice device : lvData) {
                // Only devices in lvData are checked; one connected device is enough to schedule
                // another check.
                if (BleManager.getInstance().isConnected(device)) {
                    allDisconnected = false;
                    break;
                }
            }

            if (allDisconnected) {
                progressDialog.dismiss();
                // 所有设备都断开了
                dismiss();
                listener.closeBle();

            } else {
                // 还有设备未断开，延迟200ms再检查
                checkAllDisconnectedAndProceed();
            }
        }, 200);

    }


    private void initAdapterView() {
        mBluetoothAdapter = new BluetoothAdapter(lvData);
        // The connect button must be registered as a child click view, or item-child clicks from
        // it would not reach the listener below.
        mBluetoothAdapter.addChildClickViewIds(R.id.btn_connect);
        mBluetoothAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, final View view, final int position) {
                // The button toggles. A connected row disconnects all devices, not just that row,
                // and then waits for every listed device to drop. Any other row starts a new
                // connection.
                if (view.getId() == R.id.btn_connect) {
                    //已连接则断开，否则连接
                    if (BleManager.getInstance().isConnected(lvData.get(position))) {
                        KLog.e("状态测试==断开连接名称" + lvData.get(position).getName());
                        BleManager.getInstance().disconnectAllDevice();
                        checkAllDisconnectedAndProceed();
                    } else {
                        KLog.e("状态测试==连接名称" + lvData.get(position).getName());
                        connectDevice(lvData.get(position));
                    }

                }
            }
        });
        list_device.setLayoutManager(new LinearLayoutManager(getActivity()));
        list_device.setAdapter(mBluetoothAdapter);
    }

    @Override
    protected void onShow() {
        super.onShow();

    }

    @Override
    protected void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1.0f);
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.bluetooth_popup;
    }

    public interface OnActionClickListener {
        void onDismiss();

        void closeBle();

        void verify();

        void linkSuccessful(BleDevice device, String serviceUUID, String charUUID, String writeUUID, String deviceName);

    }

    /**
     * Scans with a filter on the service UUID only, with the name and MAC filters left empty.
     * Results update lvData and the adapter on each callback.
     */
    private void startBleScan() {
        //设置广播过滤 => 避坑：如果扫描不到任何设备，那就写个全通模式吧：BleHelper.getInstance().setScanRule("", "", "", true);
        BleHelper.getInstance().setScanRule("", "", serviceUUID, false);
        mIsScanning = true;
        BleHelper.getInstance().startScan(new BleHelper.ScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                //每次扫描开始都清空未连接的旧数据
                KLog.i("设备列表开始");
                // Walks backwards so removing an entry does not shift entries not yet visited.
                // Connected devices are kept, which lets a rescan keep showing the current
                // connection.
                for (int i = lvData.size() - 1; i >= 0; i--) {
                    if (!BleManager.getInstance().isConnected(lvData.get(i))) {
                        lvData.remove(i);
                    }
                }
                mBluetoothAdapter.notifyDataSetChanged();
                // A failed start clears the scanning flag here, because onScanFinished may not
                // follow.
                if (!success) mIsScanning = false;
                btn_title.setText("搜索中...");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                KLog.i("设备列表", "MAC: " + bleDevice.getMac() + ", Name: " + bleDevice.getName());

                // Devices with no name are never listed.
                if (TextUtils.isEmpty(bleDevice.getName())) {
                    return;
                }
                // Duplicates are detected by MAC address, so a device seen several times during
                // one scan is added once.
                boolean isContain = false;
                for (BleDevice device : lvData) {
                    if (device.getMac() != null && device.getMac().equals(bleDevice.getMac())) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    if (TextUtils.isEmpty(bleDevice.getName())) {
                        return;
                    }
                    KLog.e("接受的数据源", bleDevice.getName());
                    lvData.add(bleDevice);
                    mBluetoothAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                KLog.i("设备列表完成");
                btn_scan.setText("刷新");
                btn_title.setText("附近蓝牙设备");
                mIsScanning = false;
                // The constructor's device is matched by name, not MAC. If either name is empty,
                // that entry is skipped, so a nameless constructor device is always added.
                boolean bleCanAdd = true;
                //先判断是否已经扫描到了此设备
                if (bleDevice_g != null) {
                    for (int i = 0; i < lvData.size(); i++) {
                        if (TextUtils.isEmpty(lvData.get(i).getName()) || TextUtils.isEmpty(bleDevice_g.getName())) {
                            continue;
                        }
                        if (lvData.get(i).getName().equals(bleDevice_g.getName())) {
                            KLog.e("发现相同的设备" + bleDevice_g.getName());
                            bleCanAdd = false;
                            break;
                        }
                    }
                    if (bleCanAdd) {
                        if (bleDevice_g != null) {
                            lvData.add(bleDevice_g);
                            mBluetoothAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Dismissed even if it was never shown during the scan.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Calls the manager only when this class's flag says a scan is running, then clears the flag.
     */
    public static void cancelScan() {
        if (mIsScanning) {
            BleManager.getInstance().cancelScan();
            mIsScanning = false;
        }
    }

    /**
     * 连接设备
     */
    private void connectDevice(BleDevice new_device) {
        BleManager.getInstance().disconnectAllDevice();//先清空连接,保证只存在一个连接
        // Progress, success, failure and disconnect are reported through the callback below. Each
        // outcome path dismisses the loading dialog.
        BleHelper.getInstance().connect(new_device, new BleHelper.ConnectCallback() {
            @Override
            public void onStartConnect() {
                progressDialog.show();
            }

            /**
             * 连接成功后查找通知、写入特征值 uuid, 通过回调返回
             */
            @Override
            public void onConnectSuccess(final BleDevice device) {
                // Refreshes rows so the connect button reflects the new connection state.
                mBluetoothAdapter.notifyDataSetChanged();
                KLog.e("德玛西亚BLE", "设备名称: " + device.getName());

                // 延迟获取服务列表
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // This runs 300 ms after connect success. A null or empty service list closes
                    // the loading dialog and returns here, and linkSuccessful is not called.
                    List<BluetoothGattService> services = BleManager.getInstance().getBluetoothGattServices(device);
                    if (services == null || services.isEmpty()) {
                        KLog.e("德玛西亚BLE", "服务列表为空！可能设备不支持或连接异常");
                        progressDialog.dismiss();
                        return;
                    }
                    KLog.e("德玛西亚BLE", "服务大小: " + services.size());

                    //用于存储最终选中的通知特征UUID
                    String selectedNotifyUUID = null;
                    //用于存储最终选中的服务UUID
                    String selectedServiceUUID = null;
                    //用于存储猜测的写入UUID (找到第一个就用)
                    String guessedWriteUUID = null;


                    // 遍历所有服务
                    for (BluetoothGattService service : services) {
                        // The loop below keeps only services whose lower-case UUID string contains
                        // the scan filter's service prefix.
                        String serviceUUID = service.getUuid().toString();
                        Log.e("服务ID====serviceUuid ===", serviceUUID);

                        // A plain substring match, so the service prefix may appear anywhere in
                        // the UUID string.
                        if (!serviceUUID.contains("0000ffe0")) {
                            continue;
                        }

                        KLog.e("德玛西亚BLE", "服务ID刘备 " + serviceUUID);
                        // 遍历服务下所有特征值
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            KLog.e("德玛西亚BLE", "服务ID = 进来了 " + serviceUUID);

                            String charUUID = characteristic.getUuid().toString();
                            // Bitmask of the characteristic's GATT properties; each flag is tested
                            // separately with AND.
                            int properties = characteristic.getProperties(); // 完整属性掩码
                            // 解析属性（使用位掩码判断）
                            StringBuilder propertiesStr = new StringBuilder();
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                propertiesStr.append("READ ");
                            }
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                                propertiesStr.append("WRITE ");
                            }
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                propertiesStr.append("WRITE_NO_RSP ");
                            }
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                propertiesStr.append("NOTIFY ");
                            }
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                propertiesStr.append("INDICATE ");
                            }
                            KLog.e("德玛西亚BLE", "  特征值ID == Char: " + charUUID + ", Type: " + (propertiesStr.toString().trim().isEmpty() ? "UNKNOWN" : propertiesStr.toString().trim()));


                            // Either write flag, with or without response, counts as writable.
                            boolean hasNotify = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
                            boolean hasIndicate = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                            boolean hasWrite = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                                    (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;


                            // Only the first notify characteristic across all matching services is
                            // kept; later ones are only logged.
                            if (hasNotify) {
                                KLog.e("德玛西亚BLE", "发现NOTIFY特征: " + charUUID + " (Service: " + serviceUUID + ")");
                                if (selectedNotifyUUID == null) {
                                    selectedNotifyUUID = charUUID;
                                    selectedServiceUUID = serviceUUID;
                                    KLog.e("德玛西亚BLE", "✅ 选中通知特征值: " + selectedNotifyUUID + " (Service: " + selectedServiceUUID + ")");
                                }
                            }

                            // 检查INDICATE特征值（作为替代方案）
                            // 如果没有NOTIFY，则检查INDICATE
                            if (hasIndicate && selectedNotifyUUID == null) {
                                // Indicate is used only while no notify or indicate has been
                                // chosen yet. A later notify then cannot replace it, because the
                                // notify branch also requires the selection to be empty.
                                KLog.e("德玛西亚BLE", "✅ 找到INDICATE特征值(作为通知备选): " + charUUID + " (Service: " + serviceUUID + ")");
                                selectedNotifyUUID = charUUID;
                                selectedServiceUUID = serviceUUID;
                            }

                            // 猜测一个写入特征值
                            // 可以有多个写入特征，这里我们找到一个就用
                            if (hasWrite && guessedWriteUUID == null) {
                                if (selectedServiceUUID == null) { // 如果写入在通知之前发现，先记录服务UUID
                                    selectedServiceUUID = serviceUUID;
                                }
                                // The first writable characteristic wins. Example: one
                                // characteristic with both WRITE and NOTIFY becomes both the
                                // notify UUID and the write UUID, and the service UUID is set by
                                // the notify branch.
                                guessedWriteUUID = charUUID;
                                KLog.e("德玛西亚BLE", "✅ 找到写入特征值: " + guessedWriteUUID + " (Service: " + serviceUUID + ")");
                            }

                        }
                        // Logged once per matching service, showing the selection made so far, not
                        // only the final one.
                        if (selectedNotifyUUID == null) {
                            KLog.e("德玛西亚BLE", "❌ 未找到任何NOTIFY/INDICATE特征值");
                        } else {
                            KLog.e("德玛西亚BLE", "最终选中的通知特征值: " + selectedNotifyUUID + " (Service: " + selectedServiceUUID + ")");
                        }
                        // 注意：这里我们没有 break，因为我们想遍历所有服务来找到一个完整的通知和可能的写入特征值组合

                    }

                    // =======================================================
                    // 回调选中的特征值 (在循环外部，且找到了通知特征值)
                    // =======================================================
                    if (selectedNotifyUUID != null && selectedServiceUUID != null) {
                        // The callback requires a notify or indicate selection; a missing write
                        // characteristic still reaches linkSuccessful with a null write UUID.
                        KLog.e("德玛西亚BLE", "正在启用通知: " + selectedNotifyUUID);
                        progressDialog.dismiss();
                        // Arguments are, in order, the device passed to connectDevice, the
                        // service, the notify or indicate UUID, the write UUID and the device
                        // name.
                        listener.linkSuccessful(new_device, selectedServiceUUID, selectedNotifyUUID, guessedWriteUUID, new_device.getName());
                    } else {
                        KLog.e("德玛西亚BLE", "❌ 未找到支持 NOTIFY 的特征值");
                        progressDialog.dismiss();
                    }


                }, 300); // 延迟300ms确保服务发现完成

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // The failure only closes the loading dialog; the list and the sheet stay as they
                // are.
                progressDialog.dismiss();
            }

            @Override
            public void onDisconnected(boolean isActiveDisConnected, BleDevice device) {
                // Refreshes rows so a dropped device shows as disconnected again.
                progressDialog.dismiss();
                mBluetoothAdapter.notifyDataSetChanged();
                //这里处理异常断开、手动断开的各种UI变化
                String content = isActiveDisConnected ?
                        getActivity().getString(R.string.active_disconnected) :
                        "连接断开！";
                // An active disconnect shows the string resource; any other disconnect shows the
                // inline text. Both use the success toast style.
                ToastyUtil.showSuccess(getActivity(), content);
            }
        });
    }
}
