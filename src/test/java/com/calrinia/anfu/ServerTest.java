package com.calrinia.anfu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calrinia.anfu.host.Routing;
import com.calrinia.anfu.host.StandInServer;
import com.calrinia.anfu.tool.AppConfig;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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
}
