/*
 * Robolectric tests that drive the electronic fence setup screen and the place search screen
 * against the ServerTest server. They check what a finished save leaves in the server's "fences"
 * array, and which toast each failed check shows while the screen stays open. Screens started for
 * a result are not launched by Robolectric, so each test builds the next activity from the
 * recorded intent and passes its result back with receiveResult. The helpers pickPlace, centre and
 * pickTime stand in for the user at the map search, the result hand-off and the time dialog.
 */
package com.calrinia.anfu;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.calrinia.anfu.activity.ElectronicFenceSetupActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.activity.SetMapAddresActivity;
import com.calrinia.anfu.host.Device;
import com.calrinia.anfu.host.Routing;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FenceTest extends ServerTest {

    @Test
    public void fenceCreatedFromHome() {
        loginAs("13800000001");
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The home tab shows the default battery's name only after its data has loaded, and the
        // fence button starts the setup screen with that battery's code.
        waitFor(() -> "我的电动车".equals(text(tabs, R.id.tv_my)));
        click(tabs.findViewById(R.id.ll_dzwlss));
        // getNextStartedActivity only returns the intent the tabs asked to start, so the setup
        // screen is built from that intent and keeps its extras.
        Activity fence = Robolectric.buildActivity(ElectronicFenceSetupActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        click(fence.findViewById(R.id.tv_startTime));
        // Hour 8 and minute 5 are stored zero-padded as "08:05", as the check at the end shows.
        pickTime(8, 5);
        click(fence.findViewById(R.id.tv_endTime));
        // The radius text typed next is stored as the fence's "radius" value, "500".
        pickTime(18, 30);
        ((EditText) fence.findViewById(R.id.edit_fw)).setText("500");
        click(fence.findViewById(R.id.ll_xzzx));
        IntentForResult open = shadowOf(fence).getNextStartedActivityForResult();
        // Request code 1 is the one the setup screen passes when it opens the place search.
        assertEquals(1, open.requestCode);
        Activity map = pickPlace(Robolectric.buildActivity(SetMapAddresActivity.class, open.intent).setup().get(), "杭州东站", 0);
        // The map activity is never really launched, so its result code and intent are handed back
        // to the setup screen by hand.
        shadowOf(fence).receiveResult(open.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("杭州东站", text(fence, R.id.tv_addres));
        click(fence.findViewById(R.id.btn_create));
        waitFor(fence::isFinishing);
        JsonObject f = server.state().getAsJsonArray("fences").get(0).getAsJsonObject();
        // The latitude and longitude come from the picked place, not from the fix at 120.16, 30.27
        // that pickPlace gives. allDayFlag stays "0" because the all-day switch was never touched.
        assertEquals("AF48V20A0001|500|30.2906|120.2128|0|杭州东站|08:05|18:30", String.join("|",
                s(f, "batteryCode"), s(f, "radius"), s(f, "pointLat"), s(f, "pointLng"), s(f, "allDayFlag"),
                s(f, "coordinate"), s(f, "startTime"), s(f, "endTime")));
    }

    /**
     * Each blocked save is followed by fixing only that one check, so the toasts prove the order:
     * centre, range, battery code, start time, end time.
     */
    @Test
    public void fenceChecksRunInOrder() throws Exception {
        loginAs("13800000001");
        // A null battery code gets past the centre and range checks and is stopped only by the
        // battery code check.
        Activity fence = openFence(null);
        assertWarns(fence, "请选择中心点");
        centre(fence);
        assertWarns(fence, "请输入范围");
        ((EditText) fence.findViewById(R.id.edit_fw)).setText("300");
        assertWarns(fence, "电池包编号不正确");

        // A fresh screen with a valid code reaches the time checks that the first screen never got
        // to.
        fence = openFence("AF48V20A0002");
        centre(fence);
        ((EditText) fence.findViewById(R.id.edit_fw)).setText("300");
        assertWarns(fence, "请选择开始时间");
        click(fence.findViewById(R.id.tv_startTime));
        pickTime(7, 0);
        assertWarns(fence, "请选择结束时间");
        // Turning switch1 on hides the time row, and the save then no longer asks for an end time.
        // It is stored with allDayFlag "1".
        fence.findViewById(R.id.switch1).performClick();
        assertEquals(View.GONE, fence.findViewById(R.id.ll_sjd).getVisibility());
        // A save that the network loses lets go of its loading dialog, and the screen stays.
        offline();
        fence.findViewById(R.id.btn_create).performClick();
        // The latest dialog is the loading dialog raised by this tap, because the earlier time
        // picker dialog was shown before it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertFalse(fence.isFinishing());
        Routing.to(server);
        click(fence.findViewById(R.id.btn_create));
        waitFor(fence::isFinishing);
        JsonObject f = server.state().getAsJsonArray("fences").get(0).getAsJsonObject();
        // "西湖" is the place name that centre() passes back as selectLocal.
        assertEquals("AF48V20A0002|1|西湖", s(f, "batteryCode") + "|" + s(f, "allDayFlag") + "|" + s(f, "coordinate"));
    }

    @Test
    public void placeSearchWaitsForFixAndReturnsPick() {
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        SetMapAddresActivity map = Robolectric.buildActivity(SetMapAddresActivity.class).setup().get();
        ((EditText) map.findViewById(R.id.edit_content)).setText("广场");
        // No fix has been given yet, so the search shows the toast asking to wait for the city
        // instead of searching.
        click(map.findViewById(R.id.btn_search));
        assertEquals("正在定位当前城市请稍等", ShadowToast.getTextOfLatestToast());
        // Confirming with nothing picked shows a toast and leaves the screen open.
        click(map.findViewById(R.id.tv_qr));
        assertEquals("您尚未选择地址", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        pickPlace(map, "广场", 1);
        Intent back = shadowOf(map).getResultIntent();
        // Result code 1 is also what centre() hands back when it fakes this screen.
        assertEquals(1, shadowOf(map).getResultCode());
        assertEquals("120.1631,30.2747,武林广场", back.getStringExtra("longitude") + ","
                + back.getStringExtra("latitude") + "," + back.getStringExtra("selectLocal"));
        assertTrue(map.isFinishing());
    }

    /** Gives the place search a fix in Hangzhou, searches, picks row n and confirms. */
    private static Activity pickPlace(Activity map, String query, int n) {
        Device.fix(map, 120.16, 30.27, "杭州市");
        // The search is started only after the private cityName field, read by reflection, holds
        // the city from the fix.
        waitFor(() -> "杭州市".equals(field(map, "cityName")));
        ((EditText) map.findViewById(R.id.edit_content)).setText(query);
        click(map.findViewById(R.id.btn_search));
        ListView list = map.findViewById(R.id.listview);
        // Waiting for more than n rows makes sure row n exists before it is clicked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > n);
        // "广场" in Hangzhou: 西湖文化广场, 武林广场; Shanghai's and Beijing's are left out.
        assertEquals(query.equals("广场") ? 2 : 1, list.getAdapter().getCount());
        // ListView has no child views until it is laid out, and populateItems makes getChildAt(n)
        // return a real row.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(n), n, n);
        assertEquals(View.GONE, list.getVisibility());
        click(map.findViewById(R.id.tv_qr));
        return map;
    }

    /**
     * A null batteryCode is still put as an extra. intent_allDayFlag "0" starts with the time row
     * shown, so the time checks apply.
     */
    private static Activity openFence(String batteryCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectronicFenceSetupActivity.class)
                .putExtra("batteryCode", batteryCode).putExtra("intent_allDayFlag", "0");
        return Robolectric.buildActivity(ElectronicFenceSetupActivity.class, intent).setup().get();
    }

    /** Opens the place search and takes back the result it gives (result code 1). */
    private static void centre(Activity fence) {
        click(fence.findViewById(R.id.ll_xzzx));
        Intent picked = new Intent().putExtra("longitude", "120.1485").putExtra("latitude", "30.2422").putExtra("selectLocal", "西湖");
        // The request intent recorded by the tap is the one answered, so the result is matched to
        // that request.
        shadowOf(fence).receiveResult(shadowOf(fence).getNextStartedActivityForResult().intent, 1, picked);
    }

    /**
     * A blocked save must both show the given toast and leave the screen open, so a save that goes
     * through fails this helper.
     */
    private static void assertWarns(Activity fence, String warning) {
        click(fence.findViewById(R.id.btn_create));
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertFalse(fence.isFinishing());
    }

    /** Sets hour and minute in the open time picker and submits. */
    static void pickTime(int hour, int minute) {
        // This relies on the dialog layout. The content's first child holds a button bar at index
        // 0, whose third child submits, and the hour and minute wheels at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(1)).setValue(minute);
        click(((ViewGroup) root.getChildAt(0)).getChildAt(2));
    }

    /**
     * getAsString turns numbers into text as well, so the radius reads as "500" and the latitude
     * as "30.2906".
     */
    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

}
