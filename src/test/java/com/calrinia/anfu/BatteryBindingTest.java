/*
 * Robolectric tests that drive battery binding end to end against the test server: binding from
 * the home screen's empty view and from the add popup, then paging, renaming, unbinding,
 * refreshing and opening details in the management list, and its empty state. Each test logs in as
 * a user whose batteries on the server decide what the home screen shows, waits for the
 * asynchronous screens with waitFor, and checks both the UI and the server's stored records.
 * Helpers such as loginAs, click, type, opened, list, row, pull and offline are inherited from
 * ServerTest.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calrinia.anfu.activity.BatteryBindingActivity;
import com.calrinia.anfu.activity.BatteryBindingManagementActivity;
import com.calrinia.anfu.activity.BatteryInformationActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.host.Routing;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BatteryBindingTest extends ServerTest {

    @Test
    public void bindFromEmptyViewWarnsOnEmptyFields() {
        // This user has no battery yet, which is why the home screen is expected to show
        // ll_not_data.
        loginAs("13800000002");
        ActivityController<MainTabActivity> home = Robolectric.buildActivity(MainTabActivity.class).setup();
        waitFor(() -> home.get().findViewById(R.id.ll_not_data).getVisibility() == View.VISIBLE);
        click(home.get(), R.id.tv_bd);
        BatteryBindingActivity bind = opened(home.get(), BatteryBindingActivity.class);
        // Confirming with both fields empty reports the missing code first, and once a code is
        // typed the missing name; both toasts are checked at once, so validation runs before any
        // request.
        click(bind, R.id.tv_confirm);
        assertEquals("请输入电池编号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.edit_battery_code, "AF60V30A0003");
        click(bind, R.id.tv_confirm);
        assertEquals("请输入电池名称", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.edit_battery_name, "新电池");
        click(bind, R.id.tv_confirm);
        // A successful bind finishes the activity, and the server record then carries this user's
        // id.
        waitFor(bind::isFinishing);
        assertEquals("1002", server.battery("AF60V30A0003").get("userId").getAsString());
        // Runs the home activity through pause, stop, restart and resume, after which it is
        // expected to reload and replace the empty view with the new battery's name.
        home.pause().stop().restart().resume();
        waitFor(() -> text(home.get(), R.id.tv_my).equals("新电池"));
        assertEquals(View.GONE, home.get().findViewById(R.id.ll_not_data).getVisibility());
    }

    @Test
    public void bindFromAddPopupShowsRefusalThenListsNewBattery() {
        loginAs("13800000001");
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> text(home, R.id.tv_my).equals("我的电动车"));
        click(home, R.id.iv_add);
        click(home, R.id.ll_dcbd);
        BatteryBindingActivity bind = opened(home, BatteryBindingActivity.class);
        // This code is already bound to another user on the server, so the bind is refused with a
        // toast and the activity stays open for another try.
        type(bind, R.id.edit_battery_code, "AF48V20A0002");
        type(bind, R.id.edit_battery_name, "别人的");
        click(bind, R.id.tv_confirm);
        waitFor(() -> "该电池已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // Only the code changes; the name typed before is kept and is what the management list
        // shows later.
        type(bind, R.id.edit_battery_code, "AF72V32A0009");
        click(bind, R.id.tv_confirm);
        waitFor(bind::isFinishing);
        click(home, R.id.iv_add);
        click(home, R.id.ll_dcbdgl);
        BatteryBindingManagementActivity manage = opened(home, BatteryBindingManagementActivity.class);
        // The user's two earlier batteries come first, so the newly bound one is the third row,
        // index 2.
        waitFor(() -> list(manage).getData().size() == 3);
        assertEquals("别人的", text(row(manage, 2), R.id.tv_name));
        assertEquals("AF72V32A0009", text(row(manage, 2), R.id.tv_num));
    }

    @Test
    public void managementPagesRenamesUnbindsAndOpensInformation() throws Exception {
        // Adds eleven batteries for the same user, copies of an existing record with new ids,
        // codes AF48V20B0010 to AF48V20B0020, new names and defaultFlag 0, giving 13 in all so the
        // list needs a second page; the edit holds the server's lock.
        synchronized (server) {
            for (int i = 10; i < 21; i++) {
                JsonObject b = server.battery("AF48V20A0004").deepCopy();
                b.addProperty("batteryId", "40" + i);
                b.addProperty("batteryCode", "AF48V20B00" + i);
                b.addProperty("userId", "1001");
                b.addProperty("id", "50" + i);
                b.addProperty("remarks", "电池" + i);
                b.addProperty("defaultFlag", "0");
                server.state().getAsJsonArray("batteries").add(b);
            }
        }
        loginAs("13800000001");
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> text(home, R.id.tv_my).equals("我的电动车"));
        click(home, R.id.iv_add);
        click(home, R.id.ll_dcbdgl);
        BatteryBindingManagementActivity manage = opened(home, BatteryBindingManagementActivity.class);
        List<?> rows = list(manage).getData();
        // rows is the adapter's own data list, so its size follows later loads; the first page
        // holds 10 of the 13 batteries.
        waitFor(() -> rows.size() == 10);
        // A page that the network loses is offered again in the footer.
        offline();
        // Reaching position 10 starts the next page while the network is down, so the load-more
        // footer ends in the Fail state.
        row(manage, 10);
        waitFor(() -> list(manage).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail);
        Routing.to(server);
        // With routing restored, clicking the failed footer retries the same page, which brings
        // the three remaining batteries for 13 rows.
        row(manage, 10).performClick();
        waitFor(() -> rows.size() == 13);
        // Reaching position 13, the footer, asks again; with nothing left the module reports End
        // and no rows are added.
        row(manage, 13);
        waitFor(() -> list(manage).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals(13, rows.size());

        // Opens the rename editor for row 0; an empty name is refused with a toast before any
        // request is sent.
        row(manage, 0).findViewById(R.id.tv_edit).performClick();
        type(manage, R.id.edit_name, "");
        click(manage, R.id.tv_agreement);
        assertEquals("请输入电池包名称", ShadowToast.getTextOfLatestToast());
        type(manage, R.id.edit_name, "通勤车");
        click(manage, R.id.tv_agreement);
        // After a rename the list reloads from the first page, back to 10 rows, with the new name
        // in row 0 and on the server.
        waitFor(() -> rows.size() == 10 && text(row(manage, 0), R.id.tv_name).equals("通勤车"));
        assertEquals("通勤车", server.battery("AF48V20A0001").get("remarks").getAsString());

        // tv_detale on row 1 starts an unbind that needs confirming; after tv_confirm the
        // battery's userId on the server is cleared.
        row(manage, 1).findViewById(R.id.tv_detale).performClick();
        click(manage, R.id.tv_confirm);
        waitFor(() -> "".equals(server.battery("AF48V20A0002").get("userId").getAsString()));
        // The list reloads and the first added battery, AF48V20B0010, moves up into row 1.
        waitFor(() -> rows.size() == 10 && text(row(manage, 1), R.id.tv_num).equals("AF48V20B0010"));

        synchronized (server) {
            // Renamed directly on the server, so only the pull-to-refresh that follows can bring
            // the new name into the list.
            server.battery("AF48V20B0010").addProperty("remarks", "改过名");
        }
        pull(manage.findViewById(R.id.swiperefreshlayout));
        waitFor(() -> rows.size() == 10 && text(row(manage, 1), R.id.tv_name).equals("改过名"));
        // Clicking a row's body opens the information screen, filled from that battery's server
        // record.
        row(manage, 0).performClick();
        BatteryInformationActivity info = opened(manage, BatteryInformationActivity.class);
        assertEquals("AF48V20A0001", text(info, R.id.tv_1));
        assertEquals("AF-48V20Ah", text(info, R.id.tv_2));
        assertEquals("2026-12-31", text(info, R.id.tv_4));
    }

    @Test
    public void managementShowsEmptyViewWithoutBatteries() {
        loginAs("13800000002");
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.ll_not_data).getVisibility() == View.VISIBLE);
        // Without batteries the add button is iv_add2 rather than iv_add.
        click(home, R.id.iv_add2);
        click(home, R.id.ll_dcbdgl);
        BatteryBindingManagementActivity manage = opened(home, BatteryBindingManagementActivity.class);
        waitFor(() -> list(manage).hasEmptyView());
        // With no data, row 0 is the empty view itself, and it must be shown.
        assertTrue(list(manage).getData().isEmpty() && row(manage, 0).isShown());
    }
}
