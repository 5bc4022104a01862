/*
 * Robolectric tests of the home screen in the main tabs against the ServerTest server. They cover
 * the default battery's overview, the no-battery view, switching the default battery, remote
 * commands with their polling and timeout, pack and cell views, unread messages, the map, the
 * fence entry, charge bars and refused answers. home() logs in and waits until the expected state
 * of charge is shown. It keeps the controller in tabs so tests can cycle the lifecycle to force a
 * reload. Server state is changed and read under synchronized (server) through setBattery, flag
 * and commands.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.anfu.activity.BatteryBindingActivity;
import com.calrinia.anfu.activity.ElectronicFenceSetupActivity;
import com.calrinia.anfu.activity.LoginActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.activity.MapActivity;
import com.calrinia.anfu.activity.MessageActivity;
import com.calrinia.anfu.adapter.MessageAdapter;
import com.calrinia.anfu.tool.AppConfig;
import com.google.gson.JsonElement;
import com.orhanobut.hawk.Hawk;
import com.wz.location.map.model.LatLng;
import com.wz.location.map.view.WZMap;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeServerTest extends ServerTest {

    /**
     * Set only by home(), so lifecycle cycling through tabs works only in tests that started with
     * home().
     */
    private ActivityController<MainTabActivity> tabs;

    /** The main tabs as a user with a stored session opens them, once the home screen shows the default battery. */
    private MainTabActivity home(String phone, String soc) {
        loginAs(phone);
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity a = tabs.get();
        // The state of charge text is the sign that the default battery's answer has been shown.
        waitFor(() -> text(a, R.id.tv_sydl).equals(soc));
        return a;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that the next started activity is the given screen and returns its intent, so the
     * test can build that screen.
     */
    private Intent started(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void setBattery(String code, String key, String value) {
        synchronized (server) {
            server.battery(code).addProperty(key, value);
        }
    }

    /** Bar count and the background resource of the first bar (0 when there is none). */
    private static String bars(Activity a) {
        // The first bar is built straight from the adapter with no recycled view. Its background's
        // source resource id is turned back into a name, so soc 78 gives "21 card_line_green".
        ListView list = a.findViewById(R.id.listview_battery_bg);
        int count = list.getAdapter().getCount();
        if (count == 0) {
            return "0";
        }
        View bar = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_bg);
        return count + " " + a.getResources().getResourceEntryName(shadowOf(bar.getBackground()).getCreatedFromResId());
    }

    @Test
    public void overviewShowsDefaultBatteryAndPullRefreshes() throws Exception {
        MainTabActivity a = home("13800000001", "78");
        assertEquals("我的电动车", text(a, R.id.tv_my));
        assertEquals("52.6 -3.2 -5 2 关闭状态", text(a, R.id.tv_zdy) + " " + text(a, R.id.tv_zdl) + " "
                + text(a, R.id.tv_wd) + " " + text(a, R.id.tv_zgwd) + " " + text(a, R.id.tv_jrzt));
        assertEquals("浙江省杭州市西湖区文三路90号", text(a, R.id.tv_addres));
        assertEquals("最后更新时间:2025-01-15 08:30:00", text(a, R.id.tv_time));
        assertEquals("21 card_line_green", bars(a));
        assertEquals(8, ((RecyclerView) a.findViewById(R.id.swiperecyclerview)).getAdapter().getItemCount());
        // Only the server value changes. The pull must fetch it again for 64 to appear.
        setBattery("AF48V20A0001", "soc", "64");
        pull(a.findViewById(R.id.swiperefreshlayout));
        waitFor(() -> text(a, R.id.tv_sydl).equals("64"));
    }

    @Test
    public void noBatteryShowsEmptyViewWithBindButton() {
        loginAs("13800000002");
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // User 13800000002 has no battery, so the empty view appears and the loaded view stays
        // hidden.
        waitFor(() -> shown(a, R.id.ll_not_data));
        assertFalse(shown(a, R.id.ll_load_ui));
        a.findViewById(R.id.tv_bd).performClick();
        started(a, BatteryBindingActivity.class);
    }

    @Test
    public void selectingBatteryMakesItTheDefault() {
        MainTabActivity a = home("13800000001", "78");
        a.findViewById(R.id.ll_select_battery).performClick();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("备用电池", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString());
        // Picking row 1 makes the spare battery the default. The server moves defaultFlag "1" to
        // it and sets "0" on the old one.
        list.performItemClick(null, 1, 0);
        waitFor(() -> (text(a, R.id.tv_my) + " " + text(a, R.id.tv_jrzt) + " " + bars(a)).equals("备用电池 预约状态 9 card_line_yellow"));
        assertEquals("35", text(a, R.id.tv_sydl));
        assertEquals("1", flag("AF48V20A0002"));
        assertEquals("0", flag("AF48V20A0001"));
    }

    private String flag(String code) {
        synchronized (server) {
            return server.battery(code).get("defaultFlag").getAsString();
        }
    }

    /** The commands the server took, as param:polls. */
    private String commands() {
        // Each command becomes param:polls, separated by spaces. polls is printed as the raw JSON
        // value.
        StringBuilder r = new StringBuilder();
        synchronized (server) {
            for (JsonElement c : server.state().getAsJsonArray("commands")) {
                r.append(c.getAsJsonObject().get("param").getAsString()).append(':').append(c.getAsJsonObject().get("polls")).append(' ');
            }
        }
        return r.toString().trim();
    }

    private static void confirm(Activity a, int button) {
        // Clearing the toast first makes a following wait see only the toast from this command,
        // not an equal one left from before.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        a.findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void remoteCommandsAreConfirmedSentAndPolled() {
        MainTabActivity a = home("13800000001", "78");
        // This first tap only opens the dialog to read its hint. The tap on
        // um_login_captcha_tv_pop closes it, and no command is recorded, since only three are
        // counted at the end.
        a.findViewById(R.id.ll_gbdy).performClick();
        assertEquals("关机后只能通过实体按钮开机 确认发送关闭电源指令吗？", text(a, R.id.tv_hint));
        a.findViewById(R.id.um_login_captcha_tv_pop).performClick();
        int[] buttons = {R.id.ll_dccq, R.id.ll_dcbqq, R.id.ll_gbdy};
        for (int button : buttons) {
            confirm(a, button);
            waitFor(() -> toast("指令执行成功"));
        }
        // Params 2, 3 and 4 belong to the three buttons in order, and each command was polled 3
        // times.
        assertEquals("2:3 3:3 4:3", commands());
    }

    /** HomeFragment's clock is instrumented so that it follows Robolectric's, which the test moves on. */
    @Test
    @Config(instrumentedPackages = "com.calrinia.anfu.fragment")
    public void pollStopsOnAnErrorCodeAndAfter15s() {
        MainTabActivity a = home("13800000001", "78");
        // While the battery is heating, the server answers the command with an error code. The
        // toast shows that polling stopped on it.
        setBattery("AF48V20A0001", "heatingStatus", "2");
        confirm(a, R.id.ll_dccq);
        waitFor(() -> toast("电池加热中，请先取消加热"));
        setBattery("AF48V20A0001", "heatingStatus", "1");
        confirm(a, R.id.ll_gbdy);
        waitFor(() -> toast("指令执行成功"));
        confirm(a, R.id.ll_dccq);
        // Each check moves the clock one second forward, so the 15 s limit passes without real
        // waiting.
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return toast("请求超时已经超过15s，请检查设备。");
        });
    }

    @Test
    public void packAndCellViewsSwitch() {
        MainTabActivity a = home("13800000001", "78");
        a.findViewById(R.id.rl_dx_status).performClick();
        // Pending main-thread work is run so the switch to the cell view is shown before the
        // checks.
        shadowMainLooper().idle();
        assertTrue(shown(a, R.id.rl_dx_view) && shown(a, R.id.rl_dxzt) && shown(a, R.id.rl_bz2));
        assertFalse(shown(a, R.id.rl_dcb_view) || shown(a, R.id.rl_dcbwdzt) || shown(a, R.id.rl_bz1));
        View cell = ((RecyclerView) a.findViewById(R.id.swiperecyclerview)).getChildAt(7);
        // The eighth cell shows its label C8 and its voltage.
        assertEquals("C8 3.292", ((TextView) cell.findViewById(R.id.tv_1)).getText() + " " + ((TextView) cell.findViewById(R.id.tv_2)).getText());
        a.findViewById(R.id.rl_dianxin_status).performClick();
        assertTrue(shown(a, R.id.rl_dcb_view) && shown(a, R.id.rl_dcbwdzt) && shown(a, R.id.rl_bz1));
        assertFalse(shown(a, R.id.rl_dx_view) || shown(a, R.id.rl_dxzt) || shown(a, R.id.rl_bz2));
    }

    @Test
    public void unreadBadgeAndPagedMessages() {
        MainTabActivity a = home("13800000001", "78");
        // The badge appears once the unread count has loaded.
        waitFor(() -> shown(a, R.id.iv_wdsl));
        a.findViewById(R.id.iv_message).performClick();
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, started(a, MessageActivity.class)).setup().get();
        SwipeRecyclerView list = m.findViewById(R.id.swiperecyclerview);
        // SwipeRecyclerView wraps the adapter, so the MessageAdapter is read through
        // getOriginAdapter.
        MessageAdapter adapter = (MessageAdapter) list.getOriginAdapter();
        waitFor(() -> adapter.getData().size() >= 10);
        assertEquals("低温提醒", adapter.getData().get(0).getMsgTitle());
        // Scrolling to the last item loads the second page, which holds only the 11th message.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 11);
        assertEquals("欢迎使用", adapter.getData().get(10).getMsgTitle());
        // The reload after the messages were opened no longer finds any unread, so the badge
        // hides.
        tabs.pause().stop().restart().resume();
        waitFor(() -> !shown(a, R.id.iv_wdsl));
    }

    @Test
    public void locateOpensMapOnBatteryPosition() {
        MainTabActivity a = home("13800000001", "78");
        a.findViewById(R.id.ll_dw).performClick();
        MapActivity m = Robolectric.buildActivity(MapActivity.class, started(a, MapActivity.class)).setup().get();
        shadowMainLooper().idle();
        // The map centres on the battery's stored position, not on a device fix.
        LatLng centre = ((WZMap) m.findViewById(R.id.wzMapView)).getCenterLocation();
        assertEquals(120.1551, centre.lon, 1e-9);
        assertEquals(30.2741, centre.lat, 1e-9);
    }

    @Test
    public void fenceButtonOpensFenceSetupForDefaultBattery() {
        MainTabActivity a = home("13800000001", "78");
        a.findViewById(R.id.ll_dzwlss).performClick();
        Intent intent = started(a, ElectronicFenceSetupActivity.class);
        // The setup screen gets the default battery's code and intent_allDayFlag "0", and it stays
        // open when built from them.
        assertEquals("AF48V20A0001 0", intent.getStringExtra("batteryCode") + " " + intent.getStringExtra("intent_allDayFlag"));
        assertFalse(Robolectric.buildActivity(ElectronicFenceSetupActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void chargeTiersAndBarCounts() throws Exception {
        MainTabActivity a = home("13800000001", "78");
        // Colour changes above 50 and at 20 and below. The expected counts fit soc × 27 / 100
        // rounded down, so 51 gives 13 and 0 leaves no bars.
        String[][] cases = {{"100", "27 card_line_green"}, {"51", "13 card_line_green"}, {"50", "13 card_line_yellow"},
                {"21", "5 card_line_yellow"}, {"20", "5 card_line_red"}, {"0", "0"}};
        for (String[] c : cases) {
            setBattery("AF48V20A0001", "soc", c[0]);
            pull(a.findViewById(R.id.swiperefreshlayout));
            waitFor(() -> text(a, R.id.tv_sydl).equals(c[0]));
            assertEquals(c[1], bars(a));
        }
    }

    @Test
    public void refusedAnswersClearTheDataOrLeadToLogin() throws Exception {
        MainTabActivity a = home("13800000001", "78");
        // Giving the battery to another user makes the refresh answer not found, and every field
        // is cleared.
        setBattery("AF48V20A0001", "userId", "1002");
        pull(a.findViewById(R.id.swiperefreshlayout));
        waitFor(() -> toast("未找到该电池"));
        assertEquals("- - - 0 最后更新时间:", text(a, R.id.tv_sydl) + " " + text(a, R.id.tv_zdy) + " " + text(a, R.id.tv_addres)
                + " " + bars(a) + " " + text(a, R.id.tv_time));
        server.drop("13800000001");
        tabs.pause().stop().restart().resume();
        // A reload after the account is dropped removes the stored token. It sets firstLogin to
        // "isLogin" and starts the login screen.
        waitFor(() -> !Hawk.contains(AppConfig.HAWK_TOKEN));
        assertEquals("isLogin", Hawk.get("firstLogin"));
        started(a, LoginActivity.class);
    }
}
