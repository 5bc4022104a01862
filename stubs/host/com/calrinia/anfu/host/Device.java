package com.calrinia.anfu.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallano.location.WzLocationClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;

/**
 * What a finger and the phone's sensors do to the app under Robolectric, for the start and the
 * tests: a pull-down drag, a list scrolled to its end, a wheel turned, a location fix.
 */
public final class Device {
    private Device() {
    }

    /**
     * A finger bringing the refresh layout's list back to its top when it is scrolled down, then
     * dragging it down. Robolectric draws no frames, so the spinner's animation never ends by itself:
     * its end, which tells the listener, is delivered here. Answers whether the drag started a refresh.
     */
    public static boolean pull(View layout) {
        ViewGroup view = (ViewGroup) layout;
        for (int i = 0; i < view.getChildCount(); i++) {
            View list = view.getChildAt(i);
            if (list instanceof RecyclerView && list.canScrollVertically(-1)) {
                ((RecyclerView) list).scrollToPosition(0);
                shadowMainLooper().idle();
            }
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 420; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
        boolean refreshing = ((SwipeRefreshLayout) view).isRefreshing();
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof ImageView) end.invoke(view.getChildAt(i));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return refreshing;
    }

    /** The list scrolled to its last row, which binds it (and a load-more footer). */
    public static void scrollToEnd(View list) {
        RecyclerView rv = (RecyclerView) list;
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
    }

    /** The wheel turned to that value, its value-change listener told as after a fling. */
    public static void turn(NumberPicker wheel, int value) {
        try {
            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            set.invoke(wheel, value, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A GPS fix through LocationManager. The geocoder of each location client that the screen holds
     * answers that city for it, as the phone's geocoder would.
     */
    public static void fix(Activity screen, double longitude, double latitude, String city) {
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        try {
            for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != WzLocationClient.class) continue;
                    f.setAccessible(true);
                    Object client = f.get(screen);
                    if (client == null) continue;
                    Field geocoder = WzLocationClient.class.getDeclaredField("geocoder");
                    geocoder.setAccessible(true);
                    shadowOf((Geocoder) geocoder.get(client)).setFromLocation(Collections.singletonList(address));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(location);
    }
}
