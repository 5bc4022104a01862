package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.AttributeSet;
import android.widget.Button;

import com.calrinia.anfu.host.StandInPack;
import com.calrinia.anfu.receiver.GeoFenceReceiver;
import com.calrinia.anfu.tool.ConvertUtils;
import com.calrinia.anfu.tool.JiSuanTool;
import com.calrinia.anfu.tool.JsonValueTool;
import com.calrinia.anfu.tool.PushHelper;
import com.calrinia.anfu.tool.R_Tool;
import com.calrinia.anfu.tool.ble.A0CommandSender;
import com.calrinia.anfu.tool.ble.BleHelper;
import com.calrinia.anfu.view.PercentageFillView;
import com.calrinia.anfu.view.TitleView;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.tallano.location.toolkit.model.CellTower;
import com.tallano.location.toolkit.telephony.CellTowerUtil;
import com.tallano.location.toolkit.telephony.TelephonyStatusMonitor;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushRegisteredAtStartKeepsItsToken() {
        // Runs what is queued on the main looper so the start-up log is there to read.
        shadowMainLooper().idle();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("友盟的设备id==");
        assertEquals(1, logged.size());
        // The token logged must be 32 lowercase hex digits.
        assertTrue(logged.get(0).msg.matches("[0-9a-f]{32}"));
        PushHelper.init(app, PushAgent.getInstance(app));
        shadowMainLooper().idle();
        // A second init logs again, and the same token, so registering twice keeps it.
        assertEquals(logged.get(0).msg, ShadowLog.getLogsForTag("友盟的设备id==").get(1).msg);
    }

    @Test
    public void geofenceBroadcastReachesReceiver() {
        // setPackage limits the broadcast to this app's receivers; Robolectric delivers it once
        // the looper idles.
        app.sendBroadcast(new Intent(GeoFenceReceiver.GEOFENCE_BROADCAST_ACTION).setPackage(app.getPackageName()));
        shadowMainLooper().idle();
        assertEquals("c达到帝国主义", ShadowLog.getLogsForTag("错误了").get(0).msg);
    }

    @Test
    public void cellTowersFromTelephony() {
        // Both permissions are granted before CellTowerUtil reads the telephony shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        telephony().setAllCellInfo(Arrays.asList(
                gsm("460", "00", 4100, 0, false),            // no cell id
                lte("460", "11", 4660, 123456, true),        // the registered cell
                lte("460", "11", 4660, 123456, false),       // the same tower again
                gsm("000", "00", 0, 77, false),              // mcc, mnc and lac all zero
                gsm(null, null, 4100, 9001, false),          // unknown mcc and mnc
                gsm("460", "00", 4100, 9001, false),
                CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder()
                        .setMcc("460").setMnc("01").setTac(6500).setNci(5000000123L).setPci(301).build()).build()));
        // With the GPRS data type, the operator 46001 and this GSM location, one more tower is
        // expected beyond the cell list: gsm, mcc 460, mnc 1 (from 01), lac 4200, cid 9100.
        telephony().setDataNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
        telephony().setNetworkOperator("46001");
        GsmCellLocation serving = new GsmCellLocation();
        serving.setLacAndCid(4200, 9100);
        telephony().setCellLocation(serving);
        TelephonyStatusMonitor monitor = new TelephonyStatusMonitor(app);
        StringBuilder seen = new StringBuilder();
        List<CellTower> towers = new ArrayList<>(Arrays.asList(CellTowerUtil.getCellTower(app, monitor)));
        towers.addAll(CellTowerUtil.getAllCellInfo(app, monitor));
        for (CellTower t : towers) {
            seen.append(t.radioType).append(' ').append(t.mcc).append(' ').append(t.mnc).append(' ')
                    .append(t.lac).append(' ').append(t.cid).append(';');
        }
        // Traced: getCellTower gives the registered LTE cell, with tac as lac and ci as cid. The
        // list then keeps that cell once though it is given twice. It drops the GSM cells with cid
        // 0, with zero mcc, mnc and lac, and with null mcc and mnc. It prints mnc 00 as 0, reports
        // the NR cell as Nr with nci as cid, and ends with the location's tower.
        assertEquals("lte 460 11 4660 123456;lte 460 11 4660 123456;gsm 460 0 4100 9001;Nr 460 1 6500 5000000123;gsm 460 1 4200 9100;",
                seen.toString());
    }

    @Test
    public void maxIntCutsToThreeCharactersAndStopsAtHundred() {
        // Expected rule: "1005" counts as its first three characters, 100, which stops the search
        // before "250"; null, blank and non-number entries are passed over.
        assertEquals(Integer.valueOf(100), JiSuanTool.getMaxInt("35", "1005", "250", null, " ", "abc"));
        // 150 is above 100 and does not count, " 7 " counts as 7, so 60 wins.
        assertEquals(Integer.valueOf(60), JiSuanTool.getMaxInt("150", "60", " 7 "));
        // 101 does not count and nothing else is a number, so the result is null.
        assertNull(JiSuanTool.getMaxInt("101", "", "x"));
    }

    @Test
    public void a0FramesCountAndCarryCrc() {
        List<String> frames = new ArrayList<>();
        A0CommandSender sender = new A0CommandSender(c -> frames.add(HexUtil.formatHexString(c, false)));
        sender.startSending();
        // A second start comes while already sending; the count below is what both starts together
        // must give.
        sender.startSending();
        shadowMainLooper().idle();
        shadowMainLooper().idleFor(Duration.ofSeconds(48));
        sender.stopSending();
        shadowMainLooper().idleFor(Duration.ofSeconds(9));
        String pad = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        // 48 seconds of looper time after starting, plus 9 after stopping, must give exactly 17
        // frames.
        assertEquals(17, frames.size());
        // A frame is A0, a counter byte, 17 bytes of FF (the 34 digits of pad) and a CRC byte; the
        // counter is 00 in frame 0 and 01 in frame 1.
        assertEquals("A000" + pad + "96", frames.get(0));
        assertEquals("A001" + pad + "F4", frames.get(1));
        // Only the first 38 hex digits are compared (4 for A00F plus 34 of pad), leaving the CRC
        // out.
        assertEquals("A00F" + pad, frames.get(15).substring(0, 38));
        // Frame 16 repeats frame 0, so the counter goes back to 00 after 0F.
        assertEquals(frames.get(0), frames.get(16));
    }

    @Test
    public void percentageViewClampsAndColours() {
        PercentageFillView view = new PercentageFillView(app);
        view.layout(0, 0, 40, 200);
        float[] given = {130, 35, 10, -5};
        // The first rect drawn is the fill, its top 200 times the empty share. 130 is clamped to
        // 100, giving top 0; 35 gives 200 × 0.65 = 130; 10 gives 180. -5 is clamped to 0, giving
        // 200. Green is expected at 100, orange at 35, red at 10 and below.
        String[] drawn = {"0 ff00ff00", "130 ffffa500", "180 ffff0000", "200 ffff0000"};
        for (int i = 0; i < given.length; i++) {
            view.setPercentage(given[i]);
            Canvas canvas = new Canvas(Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888));
            view.draw(canvas);
            ShadowCanvas.RectPaintHistoryEvent fill = shadowOf(canvas).getDrawnRect(0);
            assertEquals(drawn[i], (int) fill.top + " " + Integer.toHexString(fill.paint.getColor()));
        }
        // The stored value is the clamped one: after -5 it reads 0.
        assertEquals(0f, view.getPercentage(), 0f);
    }

    @Test
    public void textToolsReadAndCheck() throws Exception {
        JSONObject json = new JSONObject("{\"soc\":78,\"address\":null,\"time\":\"08:30\"}");
        // A number comes back as its text, a JSON null and a missing key as empty text, as does a
        // null object below.
        assertEquals("78||08:30|", JsonValueTool.getStringOrDefault(json, "soc") + "|" + JsonValueTool.getStringOrDefault(json, "address")
                + "|" + JsonValueTool.getStringOrDefault(json, "time") + "|" + JsonValueTool.getStringOrDefault(json, "cells"));
        assertEquals("", JsonValueTool.getStringOrDefault(null, "soc"));

        assertTrue(R_Tool.isValidPhoneNumber(" 13912345678 "));
        // Rejected: a second digit of 2, ten digits, twelve digits and null.
        for (String bad : new String[]{"12812345678", "1391234567", "139123456789", null}) {
            assertFalse(bad, R_Tool.isValidPhoneNumber(bad));
        }

        byte[] text = "第一行\r\nsecond".getBytes(StandardCharsets.UTF_8);
        // CRLF is read as one line break and every line, the last too, ends with a newline; both
        // ConvertUtils classes must agree, and an empty stream gives empty text.
        assertEquals("第一行\nsecond\n", ConvertUtils.toString(new ByteArrayInputStream(text)));
        assertEquals("第一行\nsecond\n", com.calrinia.anfu.cs.ConvertUtils.toString(new ByteArrayInputStream(text)));
        assertEquals("", ConvertUtils.toString(new ByteArrayInputStream(new byte[0])));
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        };
        // The cs version throws a RuntimeException when the stream fails to read.
        assertThrows(RuntimeException.class, () -> com.calrinia.anfu.cs.ConvertUtils.toString(broken));
    }

    @Test
    public void titleActionShowsItsTextInItsColour() {
        // The attributes are built by hand as a layout would give them; the colour #ff0000 must
        // come out as Color.RED.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.actionShow, "true")
                .addAttribute(R.attr.actionText, "保存").addAttribute(R.attr.actionTextColor, "#ff0000").build();
        Button action = new TitleView(Robolectric.buildActivity(Activity.class).setup().get(), attrs).findViewById(R.id.btn_action);
        assertEquals("保存", action.getText().toString());
        assertEquals(Color.RED, action.getCurrentTextColor());
    }

    @Test
    public void bleHelperScansByServiceAndChecksWrites() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        StandInPack pack = new StandInPack("AF-BMS-01", "AA:BB:CC:DD:EE:01");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(headset).setName("Headset");
        // A headset is offered to the scanner as well; with the rule set to the pack's service,
        // only the pack's address may appear in the log.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(headset,
                ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06}), -70, SystemClock.elapsedRealtimeNanos()));
        BleHelper ble = BleHelper.getInstance();
        Seen seen = new Seen();
        String service = StandInPack.SERVICE.toString(), write = StandInPack.WRITE.toString();
        ble.setScanRule("", "", service, false);
        ble.startScan(seen);
        shadowMainLooper().idle();
        ble.stopScan();

        String auth = "c0 01 02 03 04 05 06 ff ff ff ff ff ff ff ff ff ff ff 00 51";
        // Writing before connect must only show the not-connected toast; the final log holds no
        // write for it.
        ble.writeRawDataToCharacteristic(seen.device, service, write, auth, seen);
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        ble.connect(seen.device, seen);
        // Waits up to 20 × 100 ms = 2 s of looper time for the connection.
        for (int i = 0; i < 20 && !ble.isConnected(seen.device); i++) shadowMainLooper().idleFor(Duration.ofMillis(100));
        // Empty data and an odd number of hex digits each give their own toast and no write.
        for (String[] w : new String[][]{{"", "写入数据为空"}, {"c0 01 0", "十六进制数据长度非法"}}) {
            ble.writeRawDataToCharacteristic(seen.device, service, write, w[0], seen);
            assertEquals(w[1], ShadowToast.getTextOfLatestToast());
        }
        // auth is 20 bytes; its success is logged as uppercase hex with spaces, so it matches
        // auth.toUpperCase().
        ble.writeRawDataToCharacteristic(seen.device, service, write, auth, seen);
        shadowMainLooper().idle();
        assertEquals("found AA:BB:CC:DD:EE:01;connected;wrote " + auth.toUpperCase() + ";", seen.log.toString());
        // The pack's authenticated flag must be set by this write.
        assertTrue(pack.authenticated);
        ble.disconnectAll();
        shadowMainLooper().idle();
    }

    /** Records what BleHelper reports. */
    private static class Seen implements BleHelper.ScanCallback, BleHelper.ConnectCallback, BleHelper.WriteCallback {
        final StringBuilder log = new StringBuilder();
        /**
         * The device the scan last reported; connect and the writes use it.
         */
        BleDevice device;

        /**
         * Keeps each found device, so with several the last wins.
         */
        public void onScanning(BleDevice d) {
            log.append("found ").append((device = d).getMac()).append(';');
        }

        public void onConnectSuccess(BleDevice d) {
            log.append("connected;");
        }

        public void onWriteSuccess(int current, int total, byte[] data) {
            log.append("wrote ").append(HexUtil.formatHexString(data, true)).append(';');
        }

        public void onConnectFail(BleDevice d, BleException e) {
            log.append("connect failed;");
        }

        public void onWriteFailure(BleException e) {
            log.append("write failed;");
        }

        public void onScanStarted(boolean success) { }
        public void onScanFinished(List<BleDevice> list) { }
        public void onStartConnect() { }
        public void onDisconnected(boolean active, BleDevice d) { }
    }

    private static org.robolectric.shadows.ShadowTelephonyManager telephony() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    }

    /**
     * Builds a GSM cell entry from plain values; registered marks it as the serving cell.
     */
    private static CellInfo gsm(String mcc, String mnc, int lac, int cid, boolean registered) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setLac(lac).setCid(cid).build()).build();
    }

    /**
     * Builds an LTE entry; tac and ci are what the tower output shows as lac and cid.
     */
    private static CellInfo lte(String mcc, String mnc, int tac, int ci, boolean registered) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setTac(tac).setCi(ci).build()).build();
    }
}
