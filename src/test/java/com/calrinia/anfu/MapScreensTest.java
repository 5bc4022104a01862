/*
 * Checks three map screens by reading the WZMap's private "layers" list through reflection and
 * reducing it to a space-separated string of class names in drawing order. Drawing that needs a
 * location waits for two things: the permission answer and a fix delivered by Device.fix. Until
 * then the layer list stays empty. The tap helper turns a map point into screen pixels and sends a
 * down/up pair, then runs the main looper so the map's handlers react.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calrinia.anfu.activity.LookFenceActivity;
import com.calrinia.anfu.activity.MapActivity;
import com.calrinia.anfu.cs.MainActivity;
import com.calrinia.anfu.host.Device;
import com.wz.location.map.common.MapType;
import com.wz.location.map.model.LatLng;
import com.wz.location.map.model.Layer;
import com.wz.location.map.model.Marker;
import com.wz.location.map.view.WZMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MapScreensTest extends ServerTest {

    @Test
    public void lookFenceDrawsCircleAfterFix() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookFenceActivity.class)
                .putExtra("intent_radius", "500").putExtra("intent_pointLat", "30.2741")
                .putExtra("intent_pointLng", "120.1551").putExtra("intent_coordinate", "文三路90号");
        // Setup shows the address given in the extras but draws nothing yet.
        Activity screen = Robolectric.buildActivity(LookFenceActivity.class, intent).setup().get();
        WZMap map = screen.findViewById(R.id.wzMapView);
        assertEquals("文三路90号", text(screen, R.id.tv_addres));
        assertEquals("", layers(map));
        // The circle appears only after the permission is granted and a fix arrives. The fix lies
        // elsewhere, yet the map centres on the fence point from the extras.
        answerPermissions(screen, PackageManager.PERMISSION_GRANTED);
        Device.fix(screen, 120.17, 30.28, "杭州市");
        waitFor(() -> layers(map).equals("Circle"));
        assertEquals(30.2741, map.getCenterLocation().lat, 1e-9);
        assertEquals(120.1551, map.getCenterLocation().lon, 1e-9);
        // Each press adds another circle next to the existing one instead of replacing it.
        click(screen.findViewById(R.id.bt_add_circle));
        assertEquals("Circle Circle", layers(map));
    }

    @Test
    public void mapDemoAddsAndRemovesShapes() {
        Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        WZMap map = demo.findViewById(R.id.wzMapView);
        // Choosing the dark-blue option sets the map's private mapType field.
        demo.findViewById(R.id.rb_dark_blue).performClick();
        assertEquals(MapType.DARK_BLUE, field(map, "mapType"));
        // Without a location, the mark button draws nothing.
        click(demo.findViewById(R.id.bt_add_mark));
        assertEquals("", layers(map));

        answerPermissions(demo, PackageManager.PERMISSION_GRANTED);
        Device.fix(demo, 113.4563, 23.1671, "广州市");
        // The fix reaches the activity's curLocation field asynchronously, so the test waits for
        // it before marking.
        waitFor(() -> field(demo, "curLocation") != null);
        click(demo.findViewById(R.id.bt_add_mark));
        Marker marker = (Marker) layerList(map).get(0);
        // The marker is not at the raw fix. At a 1e-6 tolerance, 23.1671 shows as 23.16719 and
        // 113.4563 as 113.45639.
        assertEquals(23.16719, marker.getPosition().lat, 1e-6);
        assertEquals(113.45639, marker.getPosition().lon, 1e-6);
        // Tapping the marker toggles its info window: the first tap shows it and the second hides
        // it.
        tap(map, marker.getPosition());
        assertTrue(marker.isInfoWindowShown());
        tap(map, marker.getPosition());
        assertFalse(marker.isInfoWindowShown());

        // Pairs each button with the layer string expected after it. A second poly press still
        // leaves one Polyline, and each remove button takes out only its own kind while the Marker
        // stays.
        int[] steps = {R.id.bt_add_poly, R.id.bt_add_poly, R.id.bt_add_circle, R.id.bt_add_polygon,
                R.id.bt_remove_poly, R.id.bt_remove_circle, R.id.bt_remove_polygon};
        String[] after = {"Marker Polyline", "Marker Polyline", "Marker Polyline Circle", "Marker Polyline Circle Polygon",
                "Marker Circle Polygon", "Marker Polygon", "Marker"};
        for (int i = 0; i < steps.length; i++) {
            click(demo.findViewById(steps[i]));
            assertEquals(after[i], layers(map));
        }
    }

    @Test
    public void mapScreenReadsRoutePoints() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("longitude", "120.1551").putExtra("latitude", "30.2741");
        Activity screen = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The route does not come from the extras: it has six points around other coordinates than
        // the ones passed in.
        @SuppressWarnings("unchecked")
        List<LatLng> route = (List<LatLng>) field(screen, "lineLatLngs");
        assertEquals(6, route.size());
        assertEquals("23.167132,113.456323 23.16658,113.456905", route.get(0).lat + "," + route.get(0).lon
                + " " + route.get(5).lat + "," + route.get(5).lon);
    }

    private static void tap(WZMap map, LatLng at) {
        PointF p = map.toScreen(at);
        long t = SystemClock.uptimeMillis();
        // The down and up events are 50 ms apart and land 2 px above the converted point.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        shadowMainLooper().idle();
    }

    @SuppressWarnings("unchecked")
    private static List<Layer> layerList(WZMap map) {
        // Copies the map's list so the tests iterate over a list the map does not modify.
        return new ArrayList<>((List<Layer>) field(map, "layers"));
    }

    /** The kinds of what the map draws, in drawing order. */
    private static String layers(WZMap map) {
        StringBuilder sb = new StringBuilder();
        // Joins simple class names with single spaces. An empty map gives an empty string, which
        // the tests use to mean nothing is drawn.
        for (Layer layer : layerList(map)) sb.append(sb.length() > 0 ? " " : "").append(layer.getClass().getSimpleName());
        return sb.toString();
    }
}
