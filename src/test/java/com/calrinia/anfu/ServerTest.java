package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrinia.anfu.host.Device;
import com.calrinia.anfu.host.Routing;
import com.calrinia.anfu.host.StandInServer;
import com.calrinia.anfu.tool.AppConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in server: a fresh server for each test,
 * with the app's client routed to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        Routing.to(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a session for a seeded user as LoginActivity does after a login. */
    protected void loginAs(String phone) {
        JsonObject user = server.user(phone);
        Hawk.put(AppConfig.HAWK_TOKEN, server.tokenFor(phone));
        Hawk.put(AppConfig.HAWK_USERID, user.get("id").getAsString());
        Hawk.put(AppConfig.HAWK_MOBILE, phone);
        Hawk.put(AppConfig.HAWK_NICKNAME, user.get("nickName").getAsString());
        Hawk.put(AppConfig.HAWK_ADMINFLAG, user.get("adminFlag").getAsString());
    }

    /** The network gone: each request fails to connect until routed to the server again. */
    protected static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            Routing.to(closed.getLocalPort());
        }
    }

    /** The user's answer, the same for each permission, in the dialog that the activity opened last. */
    protected static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) grant(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Clicks and lets the main looper run: ButterKnife's click listeners ignore clicks until a
     * posted runnable re-enables them, and that flag is static.
     */
    protected static void click(View view) {
        view.performClick();
        shadowMainLooper().idle();
    }

    /** The popup of that type laid over the activity's content, or null. */
    protected static <T extends View> T popup(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** Lets the network threads answer and the main looper run, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowMainLooper().idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowMainLooper().idleFor(Duration.ofMillis(50));
        }
        fail("condition not reached");
    }

    /** Opens the activity the given one started last, as Android would. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowMainLooper().idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static BaseQuickAdapter<?, ?> list(Activity activity) {
        return (BaseQuickAdapter<?, ?>) ((SwipeRecyclerView) activity.findViewById(R.id.swiperecyclerview)).getOriginAdapter();
    }

    /** The row view at that position, scrolled into view. */
    protected static View row(Activity activity, int position) {
        SwipeRecyclerView rv = activity.findViewById(R.id.swiperecyclerview);
        rv.scrollToPosition(position);
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger dragging the list down from its top, the spinner then turning. */
    protected static void pull(View layout) {
        assertTrue(Device.pull(layout));
    }

    /** A private field of the app's or a stand-in's own class. */
    protected static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
