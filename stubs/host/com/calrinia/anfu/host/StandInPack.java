package com.calrinia.anfu.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calrinia.anfu.tool.ble.blesample.BatteryControlCommand;
import com.calrinia.anfu.tool.ble.blesample.operation.BatteryDataParser;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * The battery pack, played through Robolectric's Bluetooth shadows. Creating it switches the
 * phone's adapter on and advertises the pack (name and service FFE0), so the app's scan finds it.
 * When the app connects, the pack's GATT offers service FFE0 with a notify characteristic FFE1 and
 * a write characteristic FFE2, and the link comes up on the main looper. It answers the frames of
 * the layout in {@link BatteryDataParser}: the authentication frame is sent back, each A0 poll
 * after it gets A1-A3 made from the public state below, B1 (restart) counts a restart, sets the
 * heating status to initialising and drops the link, B2 (shutdown) switches the pack off and drops
 * the link; a pack that is off accepts no connection and answers nothing. Replies go out as
 * notifications on the main looper, so a test idles it to see them.
 */
public class StandInPack {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] AUTH = {(byte) 0xC0, 1, 2, 3, 4, 5, 6};

    public final String name;
    public final String mac;
    public final BluetoothDevice device;

    // The pack's state, reported on each poll.
    public boolean on = true;
    public int soc = 76;
    public int heatingStatus = 1;
    public int temperatureMin = -8;
    public int temperatureMax = 2;
    public float totalVoltage = 26.45f;
    public float current = 1.25f;
    public int[] cells = {3305, 3308, 3301, 3310, 3299, 3306, 3304, 3302};

    // What happened, for tests to check.
    public boolean authenticated;
    public int polls;
    public int restarts;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private boolean notifying;

    public StandInPack(String name, String mac) {
        this.name = name;
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -58, SystemClock.elapsedRealtimeNanos()));
    }

    /** Flags, the 16-bit service UUID FFE0 and the complete local name. */
    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF}, 0, 7);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    /** Called by the shadow device for each connectGatt: serve this GATT from now on. */
    private void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);

        gatt = newGatt;
        app = shadow.getGattCallback();
        notifyChar = notify;
        notifying = false;
        authenticated = false;
        BluetoothGattCallback toApp = app;
        // The shadow calls this callback; the pack looks at what is written and passes all on.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                toApp.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                toApp.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                if (g == gatt && descriptor.getUuid().equals(CCC)) {
                    notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                toApp.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                toApp.onCharacteristicWrite(g, characteristic, status);
                if (g == gatt && characteristic.getUuid().equals(WRITE)) received(characteristic.getValue().clone());
            }
        });
        if (on) main.post(() -> shadow.notifyConnection(mac));
    }

    private void received(byte[] f) {
        if (!on || f.length != BatteryDataParser.FRAME_LENGTH
                || BatteryDataParser.crc8(f, f.length - 1) != f[f.length - 1]) return;
        int type = f[0] & 0xFF;
        if (type == 0xC0) {
            if (Arrays.equals(Arrays.copyOf(f, AUTH.length), AUTH)) {
                authenticated = true;
                send(f);
            }
            return;
        }
        if (!authenticated) return;
        if (type == 0xA0) {
            polls++;
            byte seq = f[1];
            int v = Math.round(totalVoltage * 100);
            int i = Math.round(current * 100);
            send(frame(BatteryDataParser.TYPE_STATUS, seq, soc, heatingStatus, temperatureMin, temperatureMax));
            send(frame(BatteryDataParser.TYPE_ELECTRICAL, seq, v >> 8, v, i >> 8, i));
            int[] mv = new int[2 * cells.length];
            for (int c = 0; c < cells.length; c++) {
                mv[2 * c] = cells[c] >> 8;
                mv[2 * c + 1] = cells[c];
            }
            send(frame(BatteryDataParser.TYPE_CELLS, seq, mv));
        } else if (type == BatteryControlCommand.TYPE_RESTART) {
            restarts++;
            heatingStatus = 0;
            dropLink();
        } else if (type == BatteryControlCommand.TYPE_SHUTDOWN) {
            on = false;
            dropLink();
        }
    }

    /** Type, poll counter, then the given bytes; 0xFF padding and the CRC at byte 19. */
    private static byte[] frame(int type, byte seq, int... values) {
        byte[] f = new byte[BatteryDataParser.FRAME_LENGTH];
        Arrays.fill(f, (byte) 0xFF);
        f[0] = (byte) type;
        f[1] = seq;
        for (int k = 0; k < values.length; k++) f[2 + k] = (byte) values[k];
        f[f.length - 1] = BatteryDataParser.crc8(f, f.length - 1);
        return f;
    }

    /** A notification as the framework delivers it from API 33 on: both callback forms. */
    private void send(byte[] value) {
        if (!notifying) return;
        BluetoothGatt g = gatt;
        main.post(() -> {
            if (g != gatt || !shadowOf(g).isConnected()) return;
            notifyChar.setValue(value);
            app.onCharacteristicChanged(g, notifyChar, value);
            app.onCharacteristicChanged(g, notifyChar);
        });
    }

    private void dropLink() {
        BluetoothGatt g = gatt;
        main.post(() -> shadowOf(g).notifyDisconnection(mac));
    }
}
