/*
 * Robolectric tests of the battery pack heating screen and its record list against the ServerTest
 * server. They cover what the screen reads at start, the gauge, the reservation switch and
 * settings, heat and cancel commands behind a confirm dialog, paging through the records, and tips
 * built from the server's temperature bounds. Most tests start with heating(), which opens the
 * screen from the home tab and returns only after both start-up requests are answered and shown.
 * Writes to server state are wrapped in synchronized (server), as are the reads made through
 * appointment().
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.calrinia.anfu.activity.BatteryPackHeatingActivity;
import com.calrinia.anfu.activity.HeatingRecordActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.host.Routing;
import com.calrinia.anfu.view.CustomGaugeView;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HeatingTest extends ServerTest {

    /** Opens the heating screen from the home screen of user 13800000001 (default battery AF48V20A0001). */
    private BatteryPackHeatingActivity heating() {
        loginAs("13800000001");
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // "-5" in the home temperature field means the default battery's data has loaded, so the
        // heating entry has a battery to open with.
        waitFor(() -> text(home, R.id.tv_wd).equals("-5"));
        click(home, R.id.ll_battery_pack_heating);
        BatteryPackHeatingActivity heating = opened(home, BatteryPackHeatingActivity.class);
        // Tips are filled from a server answer, so non-empty tips mean at least one start-up
        // answer has arrived.
        waitFor(() -> !text(heating, R.id.tv_tips).isEmpty());
        // It asks the server twice at its start; a tap comes after both answers are shown.
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Running the queued main-looper work shows both answers before a test taps anything.
        shadowMainLooper().idle();
        return heating;
    }

    /**
     * Only the first appointment is read, the one these tests treat as the reservation of battery
     * AF48V20A0001.
     */
    private JsonObject appointment() {
        synchronized (server) {
            return server.state().getAsJsonArray("appointments").get(0).getAsJsonObject();
        }
    }

    /**
     * Walks the view tree depth first, parent before children, adding every view of the given type
     * to found and returning it. Dialog wheels and buttons are therefore found in layout order
     * without ids, so wheel 0 is the hour and wheel 1 the minute.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void heatingScreenShowsServerSettingsAndGauge() throws Exception {
        BatteryPackHeatingActivity heating = heating();
        // With the default bounds from the server, the tips show a lower bound of -20 and an upper
        // bound of 10.
        assertEquals("-20℃ ≤ 电池当前温度 < 10℃才可加热", text(heating, R.id.tv_tips));
        assertFalse(((Switch) heating.findViewById(R.id.switch_off)).isChecked());
        assertEquals(Color.WHITE, ((TextView) heating.findViewById(R.id.tv_dc)).getCurrentTextColor());
        assertEquals("07:30", text(heating, R.id.tv_sjsz));
        assertEquals("2", text(heating, R.id.tv_wd));
        // Three seconds of main-looper time let the gauge reach its value before the private
        // progress field is read by reflection.
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        Field progress = CustomGaugeView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(42f, progress.getFloat(heating.findViewById(R.id.battery_temperature_view)), 0.01f);
    }

    /**
     * The screen is built offline with no maxTemp extra, so the temperature shows "-" and a
     * start-up request fails with a toast.
     */
    @Test
    public void switchShowsOnlyWhatTheServerHolds() throws Exception {
        // Opened offline and without a temperature: the switch still posts once the network is back.
        loginAs("13800000001");
        offline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryPackHeatingActivity.class)
                .putExtra("batteryCode", "AF48V20A0001").putExtra("defaultBatteryId", "2001");
        ActivityController<BatteryPackHeatingActivity> screen = Robolectric.buildActivity(BatteryPackHeatingActivity.class, intent).setup();
        BatteryPackHeatingActivity heating = screen.get();
        Switch toggle = heating.findViewById(R.id.switch_off);
        assertEquals("-", text(heating, R.id.tv_wd));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Routing.to(server);
        click(heating, R.id.switch_off);
        // A switch tap sent after the network is back still reaches the server and sets status to
        // 1.
        waitFor(() -> appointment().get("status").getAsInt() == 1);
        // A toggle that the network loses, or that the server refuses, goes back.
        offline();
        click(heating, R.id.switch_off);
        // Offline, the tap that would turn it off fails and the switch is checked again.
        waitFor(toggle::isChecked);
        // A reload that finds the reservation off turns the switch off.
        Routing.to(server);
        synchronized (server) {
            appointment().addProperty("status", 0);
        }
        // Cycling the lifecycle makes the screen load again and take the server's status 0.
        screen.pause().stop().restart().resume();
        waitFor(() -> !toggle.isChecked());
        // Once the user is dropped, the server refuses the toggle. The switch falls back to off
        // with the account toast, and status stays 0.
        server.drop("13800000001");
        click(heating, R.id.switch_off);
        waitFor(() -> !toggle.isChecked() && "账号不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, appointment().get("status").getAsInt());
    }

    @Test
    public void reservationSwitchSetsServerStatus() {
        BatteryPackHeatingActivity heating = heating();
        click(heating, R.id.switch_off);
        waitFor(() -> appointment().get("status").getAsInt() == 1);
        // Turning the reservation on also sets the battery's heatingStatus to "3".
        assertEquals("3", server.battery("AF48V20A0001").get("heatingStatus").getAsString());
        click(heating, R.id.switch_off);
        waitFor(() -> appointment().get("status").getAsInt() == 0);
        click(heating, R.id.tv_sjsz);
        // With the reservation off, the time row only shows a toast.
        assertEquals("请开启预约加热！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reservationSettingsSaveModeAndPickedTime() {
        BatteryPackHeatingActivity heating = heating();
        // The reservation is turned on first, because with it off the settings are refused as
        // shown above.
        click(heating, R.id.switch_off);
        click(heating, R.id.ll_yxsz);
        assertEquals("07:30", text(heating, R.id.tv_time));
        // Choosing this mode is what saves heatingType 1.
        click(heating, R.id.tv_xunhuan);
        click(heating, R.id.tv_time);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(picker, NumberPicker.class, new ArrayList<>());
        wheels.get(0).setValue(19);
        wheels.get(1).setValue(5);
        for (Button b : views(picker, Button.class, new ArrayList<>())) {
            // The picker's confirm button has no id in the app layout, so it is found by its text.
            if (b.getText().toString().equals("确定")) b.performClick();
        }
        assertEquals("19:05", text(heating, R.id.tv_time));
        click(heating, R.id.btn_save);
        // After the save, the main screen's time row shows the new time, which means the server
        // answered.
        waitFor(() -> text(heating, R.id.tv_sjsz).equals("19:05"));
        assertEquals(1, appointment().get("heatingType").getAsInt());
        assertEquals("19:05", appointment().get("heatingBegin").getAsString());
        // The chosen mode's label is drawn in white.
        assertEquals(Color.WHITE, ((TextView) heating.findViewById(R.id.tv_xh)).getCurrentTextColor());
    }

    @Test
    public void heatNowAndCancelAreConfirmedSentAndRecorded() {
        BatteryPackHeatingActivity heating = heating();
        // tv_jr only opens the confirm dialog, and tv_right confirms it. heatingStatus becomes "2"
        // after heat and "1" after cancel.
        click(heating, R.id.tv_jr);
        assertEquals("确认发送加热指令吗", text(heating, R.id.tv_hint));
        click(heating, R.id.tv_right);
        waitFor(() -> "加热指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.battery("AF48V20A0001").get("heatingStatus").getAsString());
        click(heating, R.id.tv_qxjr);
        assertEquals("确认发送取消加热指令吗", text(heating, R.id.tv_hint));
        click(heating, R.id.tv_right);
        waitFor(() -> "取消加热指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.battery("AF48V20A0001").get("heatingStatus").getAsString());
        synchronized (server) {
            // With temperature_min at 15, the battery is above the upper bound of 10 shown in the
            // tips. The server refuses the heat and heatingStatus stays "1".
            server.battery("AF48V20A0001").addProperty("temperature_min", "15");
        }
        click(heating, R.id.tv_jr);
        click(heating, R.id.tv_right);
        waitFor(() -> "电池当前温度不在可加热范围内".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.battery("AF48V20A0001").get("heatingStatus").getAsString());

        click(heating, R.id.ll_jrll);
        HeatingRecordActivity records = opened(heating, HeatingRecordActivity.class);
        // Six rows in all, and the three newest are the commands sent above, including the refused
        // one as a failure.
        waitFor(() -> list(records).getData().size() == 6);
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View r = row(records, i);
            sent.add(text(r, R.id.tv_lb) + text(r, R.id.tv_statusType) + text(r, R.id.tv_status));
        }
        // The rows are sorted so the check does not depend on the order of the three rows.
        sent.sort(null);
        assertEquals(List.of("手动加热取消加热成功", "手动加热开始加热失败", "手动加热开始加热成功"), sent);
    }

    @Test
    public void heatingHistoryPagesToTheEnd() {
        synchronized (server) {
            // Ten copies of the first record are added with start minutes 10 to 19. The day is i %
            // 9 + 1, so i = 10 gives "2025-01-02 07:10:00" and i = 18 gives day 1.
            for (int i = 10; i < 20; i++) {
                JsonObject r = server.state().getAsJsonArray("heatingRecords").get(0).getAsJsonObject().deepCopy();
                r.addProperty("takeStartTime", "2025-01-0" + (i % 9 + 1) + " 07:" + i + ":00");
                server.state().getAsJsonArray("heatingRecords").add(r);
            }
        }
        BatteryPackHeatingActivity heating = heating();
        click(heating, R.id.ll_jrll);
        HeatingRecordActivity records = opened(heating, HeatingRecordActivity.class);
        List<?> rows = list(records).getData();
        // The first page brings 10 rows, and 13 rows exist in all.
        waitFor(() -> rows.size() == 10);
        // The newest row is a stored record dated 2025-01-15, so the list is newest first.
        assertEquals("2025-01-15 07:30:00", text(row(records, 0), R.id.tv_time));
        assertEquals("自动加热", text(row(records, 0), R.id.tv_lb));
        assertEquals(Color.parseColor("#FFA500"), ((TextView) row(records, 2).findViewById(R.id.tv_status)).getCurrentTextColor());
        row(records, 10);
        // Reaching row 10 loads the last three rows.
        waitFor(() -> rows.size() == 13);
        row(records, 13);
        // After the last row, load-more reports End and no extra rows appear.
        waitFor(() -> list(records).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals(13, rows.size());
    }

    @Test
    public void tipsFollowTheServerBounds() {
        JsonObject a = appointment();
        synchronized (server) {
            // A null minimum leaves out the lower bound. The maximum 12.7 is shown as 12.
            a.add("heatingTempMin", JsonNull.INSTANCE);
            a.addProperty("heatingTempMax", 12.7);
        }
        loginAs("13800000001");
        assertTips("电池当前温度 < 12℃才可加热");
        synchronized (server) {
            // A minimum that cannot be read as a number is dropped, while a numeric string maximum
            // "15" is used.
            a.addProperty("heatingTempMin", "abc");
            a.addProperty("heatingTempMax", "15");
        }
        assertTips("电池当前温度 < 15℃才可加热");
        synchronized (server) {
            a.addProperty("heatingTempMin", "-5");
        }
        assertTips("-5℃ ≤ 电池当前温度 < 15℃才可加热");
    }

    /** Opens a new heating screen: it asks the server twice, so each case gets its own screen. */
    private static void assertTips(String tips) {
        // maxTemp "-40" is passed as an extra, yet the tips come from the server's bounds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryPackHeatingActivity.class)
                .putExtra("batteryCode", "AF48V20A0001").putExtra("defaultBatteryId", "2001").putExtra("maxTemp", "-40");
        ActivityController<BatteryPackHeatingActivity> screen = Robolectric.buildActivity(BatteryPackHeatingActivity.class, intent).setup();
        // Only the final tips are waited for, so the screen must reach exactly this text once both
        // answers are in.
        waitFor(() -> text(screen.get(), R.id.tv_tips).equals(tips));
    }
}
