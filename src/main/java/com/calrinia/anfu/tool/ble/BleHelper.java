/*
 * Wraps the fastble BleManager singleton behind one app-wide helper covering BLE scanning,
 * connecting, GATT service inspection and writing hex strings to a characteristic. init must run
 * once before anything else, because it configures BleManager and stores the application context
 * that the toast messages need. Scan and connect results are relayed through this class's own
 * callback interfaces, which drop the raw BluetoothGatt and status arguments. Service discovery
 * reads the already-cached GATT services of a connected device and sorts each characteristic into
 * one type label. Writing turns a spaced or lower-case hex string into bytes before handing it to
 * BleManager.write.
 */
package com.calrinia.anfu.tool.ble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE助手类
 * 封装fastble的常用功能：扫描、连接、服务/特征值发现、十六进制写入
 */
public class BleHelper {

    // ---------------------- 单例模式 ----------------------
    private static volatile BleHelper instance;
    /**
     * Application context set by the first init call; it doubles as the flag that blocks
     * re-initialisation and is the context the toasts use.
     */
    private Context appContext;

    private BleHelper() {
    }

    public static BleHelper getInstance() {
        // Double-checked locking: the unsynchronized first check keeps later calls lock-free, and
        // the volatile field makes a fully built instance visible to other threads.
        if (instance == null) {
            synchronized (BleHelper.class) {
                if (instance == null) {
                    instance = new BleHelper();
                }
            }
        }
        return instance;
    }

    // ---------------------- 初始化 ----------------------
    /**
     * 初始化BleManager（仅首次调用生效）
     */
    public void init(Context context) {
        // Only the first call has any effect; later calls with any context are ignored, so the
        // log, reconnect and timeout settings are fixed for the process lifetime.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            // The cast holds because getApplicationContext returns the Application context.
            BleManager.getInstance().init((Application) appContext);
            BleManager.getInstance()
                    .enableLog(true)  // 开启日志
                    .setReConnectCount(1, 5000) // 重连次数、间隔
                    .setConnectOverTime(20_000) // 连接超时
                    .setOperateTimeout(5000);   // 操作超时
        }
    }

    public List<BleDevice> getConnectedDevices() {
        return BleManager.getInstance().getAllConnectedDevice();
    }

    public boolean isConnected(BleDevice device) {
        return BleManager.getInstance().isConnected(device);
    }

    public void disconnectAll() {
        BleManager.getInstance().disconnectAllDevice();
    }

    public void destroy() {
        BleManager.getInstance().destroy();
    }

    /**
     * Empty name, MAC or UUID strings become null so that the builder gets no value for them.
     * Names are split on commas without trimming, so "A, B" yields "A" and " B" with a leading
     * space. The scan timeout is fixed at 10000 ms.
     */
    public void setScanRule(String namesStr, String macStr, String uuidsStr, boolean isAutoConnect) {
        String[] names = TextUtils.isEmpty(namesStr) ? null : namesStr.split(",");
        String mac = TextUtils.isEmpty(macStr) ? null : macStr;
        UUID[] uuids = parseUuids(uuidsStr);

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(uuids)
                .setDeviceName(true, names)
                .setDeviceMac(mac)
                .setAutoConnect(isAutoConnect)
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Returns one slot per comma-separated piece, trimmed before parsing. A piece that is not a
     * valid UUID leaves null in its slot instead of failing the whole call, so a string of one
     * valid UUID and one bad one gives a two-element array whose second element is null.
     */
    private UUID[] parseUuids(String uuidsStr) {
        if (TextUtils.isEmpty(uuidsStr)) return null;
        String[] uuidList = uuidsStr.split(",");
        UUID[] uuids = new UUID[uuidList.length];
        for (int i = 0; i < uuidList.length; i++) {
            try {
                uuids[i] = UUID.fromString(uuidList[i].trim());
            } catch (Exception e) {
                uuids[i] = null;
            }
        }
        return uuids;
    }

    // ---------------------- 扫描功能 ----------------------
    /**
     * 开始扫描
     */
    public void startScan(ScanCallback callback) {
        // Wraps the caller's callback in a fastble BleScanCallback and forwards every event to it
        // unchanged; the callback must be non-null because it is called without a check.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                callback.onScanStarted(success);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                callback.onScanning(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                callback.onScanFinished(scanResultList);
            }
        });
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    // ---------------------- 连接功能 ----------------------
    /**
     * 连接设备
     */
    public void connect(BleDevice bleDevice, ConnectCallback callback) {
        // Forwards fastble's GATT events to the caller's ConnectCallback. On success and on
        // disconnect, the BluetoothGatt and status values are dropped, so callers only see the
        // device.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                callback.onStartConnect();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                callback.onConnectFail(bleDevice, exception);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int i) {
                callback.onConnectSuccess(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device,
                                       BluetoothGatt gatt, int status) {
                callback.onDisconnected(isActiveDisConnected, device);
            }
        });
    }

    /**
     * 断开连接
     */
    public void disconnect(BleDevice bleDevice) {
        BleManager.getInstance().disconnect(bleDevice);
    }

    // ---------------------- 服务与特征值 ----------------------
    /**
     * 获取设备的全部服务
     */
    public List<BluetoothGattService> getServices(BleDevice bleDevice) {
        // Returns an empty list instead of null when the device is not connected or has no GATT,
        // so callers can iterate without checks.
        if (!isConnected(bleDevice)) {
            return new ArrayList<>();
        }
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        return gatt != null ? gatt.getServices() : new ArrayList<>();
    }

    /**
     * 获取服务下所有特征值
     */
    public List<BluetoothGattCharacteristic> getCharacteristics(BluetoothGattService service) {
        if (service == null) return new ArrayList<>();
        return service.getCharacteristics();
    }

    // ---------------- 发现服务并对特征分类；仅在没有通知/指示特征时回调成功 ----------------
    public void discoverServicesAndEnableNotify(BleDevice bleDevice, ServiceDiscoverCallback callback) {
        // 1. 连接检查
        if (!isConnected(bleDevice)) {
            if (callback != null) {
                // Relies on init having set appContext.
                Toast.makeText(appContext, "设备未连接", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Maps each service to a ServiceInfo holding one CharacteristicInfo per characteristic,
        // built from the services BluetoothGatt already holds.
        List<ServiceInfo> serviceList = new ArrayList<>();
        Map<UUID, BluetoothGattCharacteristic> notifyCharMap = new HashMap<>();
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (gatt == null) {
            if (callback != null) {
                Toast.makeText(appContext, "GATT 为空", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 3. 遍历所有服务
        List<BluetoothGattService> services = gatt.getServices();
        if (services == null || services.isEmpty()) {
            if (callback != null) {
                // An empty service list counts as a normal result and is reported through
                // onSuccess.
                callback.onSuccess(serviceList); // 无服务也属正常返回
            }
            return;
        }

        // 4. 通知/指示特征计数
        int notifyCount = 0;

        // 5. 遍历服务和特征值分类
        for (BluetoothGattService service : services) {
            ServiceInfo serviceInfo = new ServiceInfo();
            serviceInfo.serviceUuid = service.getUuid();

            // Each characteristic gets exactly one label, checked in priority order: write,
            // notify, indicate, read, then other. A characteristic whose properties are 0x18
            // (WRITE 0x08 with NOTIFY 0x10) is therefore labelled WRITE and does not raise
            // notifyCount.
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                CharacteristicInfo ci = new CharacteristicInfo();
                ci.uuid = ch.getUuid();
                ci.properties = ch.getProperties();

                int prop = ci.properties;
                if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                        || (prop & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    ci.type = "WRITE";
                } else if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    ci.type = "NOTIFY";
                    // Counts only characteristics actually labelled NOTIFY or INDICATE; this count
                    // decides whether onSuccess is called below.
                    notifyCount++;
                } else if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    ci.type = "INDICATE";
                    notifyCount++;
                } else if ((prop & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    ci.type = "READ";
                } else {
                    ci.type = "OTHER";
                }

                serviceInfo.characteristics.add(ci);
            }
            serviceList.add(serviceInfo);
        }

        // 6. 无通知特征时立即返回
        if (notifyCount == 0 && callback != null) {
            callback.onSuccess(serviceList);
        }
    }

    /**
     * 向指定特征值写入十六进制数据
     */
    public void writeRawDataToCharacteristic(BleDevice bleDevice, String serviceUuid, String charUuid, String rawData, WriteCallback callback) {
        // 1. 基础校验
        if (!isConnected(bleDevice)) {
            if (callback != null) {
                Toast.makeText(appContext, "设备未连接", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 2. 空数据校验
        if (TextUtils.isEmpty(rawData)) {
            if (callback != null) {
                Toast.makeText(appContext, "写入数据为空", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 3. 兼容带空格/小写的十六进制字符串
        String cleanHex = rawData.replaceAll("\\s+", "").toUpperCase();
        // 检查十六进制字符串长度是否为偶数
        if (cleanHex.length() % 2 != 0) {
            if (callback != null) {
                Toast.makeText(appContext, "十六进制数据长度非法", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 4. 使用fastble内置的HexUtil解析
        byte[] rawBytes = HexUtil.hexStringToBytes(cleanHex);
        // Stops the write if HexUtil gave back null or zero bytes, so an empty payload is never
        // sent.
        if (rawBytes == null || rawBytes.length == 0) { // 数组长度校验，避免空数据发送
            if (callback != null) {
                Toast.makeText(appContext, "十六进制解析失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 5. 写入原始数据
        BleManager.getInstance().write(
                bleDevice,
                serviceUuid,
                charUuid,
                rawBytes,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Both result callbacks are null-checked, so a write may be issued without
                        // a callback.
                        if (callback != null) {
                            callback.onWriteSuccess(current, total, justWrite);
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        if (callback != null) {
                            callback.onWriteFailure(exception);
                        }
                    }
                }
        );
    }



    // ---------------------- 回调接口定义 ----------------------
    public interface ScanCallback {
        void onScanStarted(boolean success);

        void onScanning(BleDevice result);

        void onScanFinished(List<BleDevice> scanResultList);
    }

    public interface ConnectCallback {
        void onStartConnect();

        void onConnectFail(BleDevice bleDevice, BleException exception);

        void onConnectSuccess(BleDevice bleDevice);

        void onDisconnected(boolean isActiveDisConnected, BleDevice device);
    }

    public interface ServiceDiscoverCallback {
        void onSuccess(List<ServiceInfo> serviceList);
        void onFailure(BleException exception);
    }

    public interface WriteCallback {
        void onWriteSuccess(int current, int total, byte[] justWrite);

        void onWriteFailure(BleException exception);
    }

    // 服务信息
    public static class ServiceInfo {
        public UUID serviceUuid;
        /**
         * Filled in service order by discoverServicesAndEnableNotify; starts as an empty list, so
         * it is never null.
         */
        public List<CharacteristicInfo> characteristics = new ArrayList<>();
    }

    // 特征信息
    public static class CharacteristicInfo {
        public UUID uuid;
        /**
         * Raw BluetoothGattCharacteristic PROPERTY_* bits, kept alongside the single type label,
         * which shows only the highest-priority match.
         */
        public int properties;   // 原始位掩码
        public String type;      // "WRITE" / "NOTIFY" / "INDICATE" / "READ" / "OTHER"
        public boolean isNotifying;  // 是否已开启通知

        @Override
        public String toString() {
            return "Char{uuid=" + uuid + ", props=" + properties + ", type='" + type + "', notifying=" + isNotifying + "}";
        }
    }

}
