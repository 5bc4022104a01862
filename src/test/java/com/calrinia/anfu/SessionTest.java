/*
 * Checks the stored login and the saved tab. A token saved by loginAs sends LoginActivity straight
 * on to MainTabActivity, and each tab tap stores its key in Hawk under selectTab. A token the
 * server has expired sends the user back to login with the session keys cleared.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calrinia.anfu.activity.LoginActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.fragment.HomeFragment;
import com.calrinia.anfu.fragment.MeFragment;
import com.calrinia.anfu.fragment.ServiceFragment;
import com.calrinia.anfu.tool.AppConfig;
import com.orhanobut.hawk.Hawk;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends ServerTest {

    @Test
    public void storedTokenSkipsLogin() {
        loginAs("13800000001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // LoginActivity must also finish itself after forwarding.
        assertTrue(login.isFinishing());
    }

    @Test
    public void tabsSwitchAndSelectTabFollows() {
        loginAs("13800000001");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals("home", Hawk.get("selectTab"));
        assertEquals(HomeFragment.class, visibleFragment(tabs).getClass());
        click(tabs.findViewById(R.id.tv_tab_service));
        waitFor(() -> visibleFragment(tabs) instanceof ServiceFragment);
        assertEquals("service", Hawk.get("selectTab"));
        click(tabs.findViewById(R.id.tv_tab_me));
        waitFor(() -> visibleFragment(tabs) instanceof MeFragment);
        assertEquals("me", Hawk.get("selectTab"));
        assertTrue(tabs.findViewById(R.id.tv_tab_me).isSelected());
    }

    @Test
    public void expiredTokenClearsStoreAndOpensLogin() {
        loginAs("13800000001");
        Hawk.put("firstLogin", "isLogin");
        server.expireTokens();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Peeking waits for the start without taking it off the queue, so the next line can still
        // read it.
        waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Hawk.contains(AppConfig.HAWK_TOKEN));
        assertFalse(Hawk.contains(AppConfig.HAWK_NICKNAME));
        // Only the token and nickname go; the firstLogin flag set before survives the logout.
        assertEquals("isLogin", Hawk.get("firstLogin"));
    }

    /**
     * Returns the first visible fragment, or null when none is visible yet; null fails the
     * instanceof checks, so the waits keep polling.
     */
    private static Fragment visibleFragment(MainTabActivity tabs) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
