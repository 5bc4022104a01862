// A small replacement for FastBle's BleManager, written for this app: scan, connect, notify and
// write over android.bluetooth, with every callback posted to the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "BleManager";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private Handler handler;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private BleScanRuleConfig rule = new BleScanRuleConfig.Builder().build();

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> found = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    /** Keyed by MAC: connections being made and connections made. */
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** A failed connect is tried again up to count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** Time allowed for a notify or write to be answered. */
    public BleManager setOperateTimeout(int time) {
        operateTimeout = time;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        rule = config;
    }

    // ---------------- scan ----------------

    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeScanner le = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (le == null || bleScanCallback != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        String mac = rule.getDeviceMac();
        if (rule.getServiceUuids() != null) {
            for (UUID uuid : rule.getServiceUuids()) {
                if (uuid == null) continue;
                ScanFilter.Builder b = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid));
                if (mac != null) b.setDeviceAddress(mac);
                filters.add(b.build());
            }
        }
        if (filters.isEmpty() && mac != null) filters.add(new ScanFilter.Builder().setDeviceAddress(mac).build());

        found.clear();
        scanner = le;
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                post(() -> onFound(this, result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed " + errorCode);
                post(() -> {
                    if (scanCallback == this) cancelScan();
                });
            }
        };
        post(() -> callback.onScanStarted(true));
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        le.startScan(filters.isEmpty() ? null : filters, settings, scanCallback);
        handler().postDelayed(scanTimeout, rule.getScanTimeOut());
    }

    private void onFound(ScanCallback from, ScanResult result) {
        if (from != scanCallback) return;
        BluetoothDevice device = result.getDevice();
        String[] names = rule.getDeviceNames();
        if (names != null && names.length > 0) {
            String name = device.getName();
            boolean match = false;
            for (String n : names) {
                if (name != null && n != null && (rule.isFuzzy() ? name.contains(n) : name.equals(n))) match = true;
            }
            if (!match) return;
        }
        for (BleDevice d : found) {
            if (d.getMac().equals(device.getAddress())) return;
        }
        BleDevice bleDevice = new BleDevice(device, result.getRssi());
        found.add(bleDevice);
        bleScanCallback.onScanning(bleDevice);
    }

    /** Stops a running scan; its callback gets onScanFinished with the devices found. */
    public void cancelScan() {
        if (bleScanCallback == null) return;
        handler().removeCallbacks(scanTimeout);
        scanner.stopScan(scanCallback);
        BleScanCallback callback = bleScanCallback;
        List<BleDevice> list = new ArrayList<>(found);
        scanner = null;
        scanCallback = null;
        bleScanCallback = null;
        log("scan finished, " + list.size() + " found");
        post(() -> callback.onScanFinished(list));
    }

    // ---------------- connections ----------------

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) old.close();
        Connection c = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), c);
        post(callback::onStartConnect);
        c.open();
    }

    public void disconnect(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : connections.remove(bleDevice.getMac());
        if (c == null) return;
        BluetoothGatt gatt = c.gatt;
        c.close();
        log("disconnect " + bleDevice.getMac());
        if (c.connected) {
            post(() -> c.callback.onDisConnected(true, c.device, gatt, BluetoothGatt.GATT_SUCCESS));
        } else {
            post(() -> c.callback.onConnectFail(c.device, new BleException(BleException.ERROR_CODE_OTHER, "connect cancelled")));
        }
    }

    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connections.values())) disconnect(c.device);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return live(bleDevice) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections.values()) {
            if (c.connected) list.add(c.device);
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection c = live(bleDevice);
        return c == null ? null : c.gatt;
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        return gatt == null ? null : gatt.getServices();
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    // ---------------- notify and write ----------------

    /** Enables notifications (or indications) through the characteristic's CCC descriptor. */
    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Connection c = live(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(serviceUuid, characteristicUuid);
        if (ch == null) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic not found")));
            return;
        }
        BluetoothGattDescriptor ccc = ch.getDescriptor(CCC);
        if (ccc == null || !c.gatt.setCharacteristicNotification(ch, true)) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "notification not allowed")));
            return;
        }
        byte[] value = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        boolean ok;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ok = c.gatt.writeDescriptor(ccc, value) == BluetoothStatusCodes.SUCCESS;
        } else {
            ok = ccc.setValue(value) && c.gatt.writeDescriptor(ccc);
        }
        if (!ok) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor write failed")));
            return;
        }
        c.pendingNotify = callback;
        c.pendingNotifyUuid = ch.getUuid();
        handler().postDelayed(c.notifyTimeout, operateTimeout);
    }

    /** Writes the data as one packet, with response when the characteristic allows it. */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        Connection c = live(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(serviceUuid, characteristicUuid);
        if (ch == null || data == null) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected or characteristic not found")));
            return;
        }
        int type = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        boolean ok;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ok = c.gatt.writeCharacteristic(ch, data, type) == BluetoothStatusCodes.SUCCESS;
        } else {
            ch.setWriteType(type);
            ok = ch.setValue(data) && c.gatt.writeCharacteristic(ch);
        }
        if (!ok) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write failed")));
            return;
        }
        c.pendingWrite = callback;
        c.pendingData = data;
        handler().postDelayed(c.writeTimeout, operateTimeout);
    }

    // ---------------- helpers ----------------

    private Connection live(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return c != null && c.connected ? c : null;
    }

    private Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private void post(Runnable r) {
        handler().post(r);
    }

    private void log(String msg) {
        if (log) Log.d(TAG, msg);
    }

    /**
     * One device's link. GATT events arrive on a binder thread and are handled on the main thread;
     * events of a GATT that was closed meanwhile are dropped.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        int retries;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        BleNotifyCallback pendingNotify;
        UUID pendingNotifyUuid;
        BleWriteCallback pendingWrite;
        byte[] pendingData;

        final Runnable connectTimeout = () -> attemptFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
        final Runnable notifyTimeout = () -> {
            BleNotifyCallback cb = pendingNotify;
            pendingNotify = null;
            if (cb != null) cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "notify timeout"));
        };
        final Runnable writeTimeout = () -> {
            BleWriteCallback cb = pendingWrite;
            pendingWrite = null;
            if (cb != null) cb.onWriteFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "write timeout"));
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            if (connections.get(device.getMac()) != this) return;
            log("connect " + device.getMac());
            handler().postDelayed(connectTimeout, connectOverTime);
            gatt = device.getDevice().connectGatt(context, rule.isAutoConnect(), this);
        }

        void close() {
            handler().removeCallbacks(connectTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        void attemptFailed(BleException e) {
            close();
            if (connections.get(device.getMac()) != this) return;
            if (retries < reConnectCount) {
                retries++;
                log("connect failed, retry " + retries + ": " + e);
                handler().postDelayed(this::open, reConnectInterval);
            } else {
                connections.remove(device.getMac());
                callback.onConnectFail(device, e);
            }
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> {
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) {
                        attemptFailed(new BleException(BleException.ERROR_CODE_GATT, "service discovery failed"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    if (connected) {
                        connections.remove(device.getMac());
                        close();
                        log("disconnected " + device.getMac() + ", status " + status);
                        callback.onDisConnected(false, device, g, status);
                    } else {
                        attemptFailed(new BleException(BleException.ERROR_CODE_GATT, "connect failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> {
                if (g != gatt || connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    attemptFailed(new BleException(BleException.ERROR_CODE_GATT, "service discovery failed, status " + status));
                    return;
                }
                handler().removeCallbacks(connectTimeout);
                connected = true;
                log("connected " + device.getMac());
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            post(() -> {
                if (g != gatt || pendingNotify == null || !uuid.equals(pendingNotifyUuid)) return;
                handler().removeCallbacks(notifyTimeout);
                BleNotifyCallback cb = pendingNotify;
                pendingNotify = null;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifies.put(uuid, cb);
                    cb.onNotifySuccess();
                } else {
                    cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor write status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            post(() -> {
                if (g != gatt || pendingWrite == null) return;
                handler().removeCallbacks(writeTimeout);
                BleWriteCallback cb = pendingWrite;
                pendingWrite = null;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // This always reports one packet of one, carrying all the data, because the
                    // data is never split. FastBle's write instead splits data into 20-byte
                    // packets by default, and it calls onWriteSuccess once per packet with that
                    // packet's index, the packet count and its bytes.
                    cb.onWriteSuccess(1, 1, pendingData);
                } else {
                    cb.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(g, characteristic.getUuid(), value.clone());
        }

        /** Before API 33 only this form is called; from 33 on, the form above is. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) changed(g, characteristic.getUuid(), characteristic.getValue().clone());
        }

        private void changed(BluetoothGatt g, UUID uuid, byte[] value) {
            post(() -> {
                BleNotifyCallback cb = g == gatt ? notifies.get(uuid) : null;
                if (cb != null) cb.onCharacteristicChanged(value);
            });
        }
    }
}
