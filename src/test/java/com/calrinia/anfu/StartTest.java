/*
 * Checks the start of the app: the Application is App, and the manifest's launcher intent names
 * LoginActivity. Once that activity is set up, Hawk has been built and the code button shows its
 * initial text.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calrinia.anfu.activity.LoginActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calrinia.anfu");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Hawk must be built by the time the first screen is set up.
        assertTrue(Hawk.isBuilt());
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.btn_get_ver_code)).getText().toString());
    }
}
