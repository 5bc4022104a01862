/*
 * Robolectric tests for Bluetooth mode on the home screen and for the scan popup on its own. One
 * group logs in, opens the main tabs and connects to the pack through the popup, then checks live
 * values, a restart over the link and each way back to server mode. The other shows BluetoothPopup
 * over a plain activity and gives the pack GATT services through a Robolectric interceptor, to
 * check which service and characteristics the popup chooses and how it gives up. serverMode tells
 * the modes apart through the power-off dialog, and releaseBluetooth destroys the activity and the
 * BleManager singleton after each test so no link or scan carries over.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.adapter.CellStateAdapter;
import com.calrinia.anfu.host.StandInPack;
import com.calrinia.anfu.popup.BluetoothPopup;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.lxj.xpopup.XPopup;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothModeTest extends ServerTest {
    /**
     * The hint the power-off dialog shows in Bluetooth mode; serverMode compares against it.
     */
    private static final String NOTICE = "蓝牙模式下，禁止关闭电源！";
    /**
     * Set by openHome or popup, one of which every test calls, because releaseBluetooth needs it.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private StandInPack pack;

    @After
    public void releaseBluetooth() {
        // The activity is destroyed before BleManager, so its own teardown still finds the manager
        // in place.
        controller.pause().stop().destroy();
        BleManager.getInstance().destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main tabs with a stored session, the home screen loaded from the server. */
    private void openHome() {
        loginAs("13800000001");
        // As on Android 13 and later, where storage permissions are no longer granted.
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        pack = new StandInPack("ANFU-0001", "AA:BB:CC:DD:EE:01");
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = controller.get();
        // Waits until the server data has loaded, which the server-mode title in tv_my shows.
        waitFor(() -> text(R.id.tv_my).equals("我的电动车"));
    }

    /** The first row of the scan popup, once the scan has listed it. */
    private RecyclerView scanList(String name) {
        RecyclerView list = activity.findViewById(R.id.list_device);
        // Waits for exactly one row; in the popup tests an unnamed device also appears in the
        // scan, so one row means it was left out.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        return list;
    }

    /** Bluetooth mode, then the pack's row connected, authenticated and polled. */
    private void connect() {
        // Remembers the poll count so the wait below needs a new poll on this link, not one from
        // an earlier connection in the same test.
        int polls = pack.polls;
        activity.findViewById(R.id.tv_xunhuan).performClick();
        scanList("ANFU-0001").getChildAt(0).findViewById(R.id.btn_connect).performClick();
        // tv_sydl showing 76, the pack's charge, proves a status frame went from the link onto the
        // screen.
        waitFor(() -> pack.authenticated && pack.polls > polls && text(R.id.tv_sydl).equals("76"));
    }

    /** Server mode asks to confirm a power-off; Bluetooth mode only shows its notice. */
    private boolean serverMode() {
        // Opens the power-off dialog, reads its hint and then clicks um_login_captcha_tv_pop,
        // without going on to a power-off.
        activity.findViewById(R.id.ll_gbdy).performClick();
        String hint = text(R.id.tv_hint);
        activity.findViewById(R.id.um_login_captcha_tv_pop).performClick();
        // Server mode needs both a hint other than the Bluetooth notice and no device connected in
        // BleManager.
        return !hint.equals(NOTICE) && BleManager.getInstance().getAllConnectedDevice().isEmpty();
    }

    @Test
    public void connectShowsLiveData() {
        openHome();
        connect();
        // In Bluetooth mode the title shows the pack's name instead of the server-mode title.
        assertEquals("ANFU-0001", text(R.id.tv_my));
        assertEquals("-8", text(R.id.tv_wd));
        assertEquals("2", text(R.id.tv_zgwd));
        // Voltage and current are shown with three decimals.
        assertEquals("26.450", text(R.id.tv_zdy));
        assertEquals("1.250", text(R.id.tv_zdl));
        assertEquals("关闭状态", text(R.id.tv_jrzt));
        SwipeRecyclerView cells = activity.findViewById(R.id.swiperecyclerview);
        assertEquals(Arrays.asList("3305", "3308", "3301", "3310", "3299", "3306", "3304", "3302"),
                ((CellStateAdapter) cells.getOriginAdapter()).getData());
        // Opens the cell view; idling the looper and refreshing the adapter lets the RecyclerView
        // lay out its rows before row 0 is read.
        activity.findViewById(R.id.rl_dx_status).performClick();
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        cells.getOriginAdapter().notifyDataSetChanged();
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        assertEquals("C1", ((TextView) cells.getChildAt(0).findViewById(R.id.tv_1)).getText().toString());
        // A new charge on the pack must reach the screen through the recurring polls, without
        // reconnecting.
        pack.soc = 40;
        waitFor(() -> text(R.id.tv_sydl).equals("40"));
    }

    @Test
    public void restartOverTheLinkReturnsToServerMode() {
        openHome();
        connect();
        // btn_close dismisses the scan popup while the link stays up, so power-off only shows the
        // notice.
        activity.findViewById(R.id.btn_close).performClick();
        activity.findViewById(R.id.ll_gbdy).performClick();
        assertEquals(NOTICE, text(R.id.tv_hint));
        activity.findViewById(R.id.tv_right).performClick();
        // ll_dccq asks for a restart and tv_right confirms it; the pack restarts once, and the app
        // goes back to server mode with the server's title and charge.
        activity.findViewById(R.id.ll_dccq).performClick();
        activity.findViewById(R.id.tv_right).performClick();
        waitFor(() -> pack.restarts == 1 && text(R.id.tv_my).equals("我的电动车") && text(R.id.tv_sydl).equals("78"));
        assertTrue(pack.on);
        assertTrue(ShadowToast.showedToast("操作成功！"));
        assertTrue(serverMode());
    }

    @Test
    public void eachWayBackLeavesBluetoothMode() {
        openHome();
        connect();
        // Clicking connect again on the connected row disconnects, closes the popup and returns
        // the screen to server mode.
        scanList("ANFU-0001").getChildAt(0).findViewById(R.id.btn_connect).performClick();
        waitFor(() -> activity.findViewById(R.id.list_device) == null && text(R.id.tv_my).equals("我的电动车"));
        assertTrue(serverMode());

        activity.findViewById(R.id.tv_xunhuan).performClick();
        scanList("ANFU-0001");
        // Closing the popup without any connection also leaves the app in server mode.
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(serverMode());

        connect();
        activity.findViewById(R.id.btn_close).performClick();
        // With a live link, closing the popup keeps Bluetooth mode, so serverMode is false until
        // tv_danci ends it.
        assertFalse(serverMode());
        activity.findViewById(R.id.tv_danci).performClick();
        waitFor(() -> text(R.id.tv_my).equals("我的电动车"));
        assertTrue(serverMode());
    }

    @Test
    public void modeSwitchNeedsPermissionsAndAnAdapterThatIsOn() {
        openHome();
        // With the adapter off, the mode switch only shows a toast and stays in server mode.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.tv_xunhuan).performClick();
        assertEquals("请先开启蓝牙！", ShadowToast.getTextOfLatestToast());
        assertTrue(serverMode());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once scan permission is denied, the switch asks for permissions; the answer leaves every
        // entry at 0, PERMISSION_GRANTED, except BLUETOOTH_SCAN.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        activity.findViewById(R.id.tv_xunhuan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] answer = new int[asked.requestedPermissions.length];
        answer[Arrays.asList(asked.requestedPermissions).indexOf(Manifest.permission.BLUETOOTH_SCAN)] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answer);
        waitFor(() -> "请您开启所有权限，才能使用蓝牙！".equals(ShadowToast.getTextOfLatestToast()));
        // When a permission is refused, no scan popup is opened.
        assertNull(activity.findViewById(R.id.list_device));
    }

    /** The scan popup alone, over a plain activity; the chosen UUIDs land in chosen. */
    private BluetoothPopup popup(String[] chosen) {
        // Only scan and connect are granted here; the popup runs over a plain activity with no
        // server or home screen.
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        pack = new StandInPack("ANFU-0001", "AA:BB:CC:DD:EE:01");
        // A second, unnamed device is added to the scan results, so the tests can check that the
        // popup lists only named devices.
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        ScanRecord ffe0 = ScanRecord.parseFromBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF});
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(unnamed, ffe0, -70, SystemClock.elapsedRealtimeNanos()));
        // The listener records only linkSuccessful's service, notify and write UUIDs; its other
        // callbacks do nothing.
        BluetoothPopup popup = new BluetoothPopup(activity, null, new BluetoothPopup.OnActionClickListener() {
            public void onDismiss() {
            }

            public void closeBle() {
            }

            public void verify() {
            }

            public void linkSuccessful(BleDevice device, String service, String notify, String write, String name) {
                chosen[0] = service;
                chosen[1] = notify;
                chosen[2] = write;
            }
        });
        new XPopup.Builder(activity).asCustom(popup).show();
        return popup;
    }

    @Test
    public void popupListsNamedDevicesAndPicksNotifyAndWrite() {
        String[] chosen = new String[3];
        popup(chosen);
        // otherGatt supplies the services the popup discovers once it connects to the pack.
        shadowOf(pack.device).setGattConnectionInterceptor(this::otherGatt);
        scanList("ANFU-0001").getChildAt(0).findViewById(R.id.btn_connect).performClick();
        waitFor(() -> chosen[0] != null);
        // The popup keeps FFE0 over the 180A service that also notifies, takes FFE3 because an
        // indication counts and comes first, and takes FFE4, the first writable one, even though
        // it writes without response.
        assertEquals(Arrays.asList(uuid(0xffe0), uuid(0xffe3), uuid(0xffe4)), Arrays.asList(chosen));
    }

    @Test
    public void popupLetsGoOfADeviceThatDoesNotNotify() {
        String[] chosen = new String[3];
        // Keeps the popup's progressDialog so the test can check that the failed link closes it.
        Dialog loading = (Dialog) field(popup(chosen), "progressDialog");
        shadowOf(pack.device).setGattConnectionInterceptor(gatt -> {
            // FFE0 here has only a writable characteristic, so there is nothing to notify on.
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid(0xffe0)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(characteristic(0xffe2, BluetoothGattCharacteristic.PROPERTY_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
            // Posted to the main looper so the connection is reported after the interceptor has
            // returned.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(pack.mac));
        });
        scanList("ANFU-0001").getChildAt(0).findViewById(R.id.btn_connect).performClick();
        // The popup logs that it found no notifying characteristic and gives up: the loading
        // dialog is closed and linkSuccessful is never called.
        waitFor(() -> ShadowLog.getLogsForTag("德玛西亚BLE").stream().anyMatch(l -> l.msg.contains("未找到支持 NOTIFY")));
        assertFalse(loading.isShowing());
        assertNull(chosen[0]);
    }

    private static String uuid(int id) {
        // Expands a 16-bit id into the Bluetooth base UUID: 0xffe0 gives
        // 0000ffe0-0000-1000-8000-00805f9b34fb.
        return String.format("0000%04x-0000-1000-8000-00805f9b34fb", id);
    }

    private static BluetoothGattCharacteristic characteristic(int id, int properties) {
        // Permissions are 0, since these test characteristics are never read or written with
        // access rights.
        return new BluetoothGattCharacteristic(UUID.fromString(uuid(id)), properties, 0);
    }

    /**
     * A notify characteristic outside FFE0, and in FFE0 a write without response, an indication,
     * a notify and a write, in that order: FFE0, the indication and the first writable one count.
     */
    private void otherGatt(BluetoothGatt gatt) {
        // Added first, with a characteristic that both notifies and writes, so a popup that
        // ignored the service UUID would pick it.
        BluetoothGattService info = new BluetoothGattService(UUID.fromString(uuid(0x180a)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(characteristic(0x2a29, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid(0xffe0)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(0xffe4, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        service.addCharacteristic(characteristic(0xffe3, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        service.addCharacteristic(characteristic(0xffe1, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(0xffe2, BluetoothGattCharacteristic.PROPERTY_WRITE));
        shadowOf(gatt).addDiscoverableService(info);
        shadowOf(gatt).addDiscoverableService(service);
        // As above, the connection is reported on the main looper after both services are in
        // place.
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(pack.mac));
    }
}
