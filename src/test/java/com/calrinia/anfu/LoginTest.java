package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.calrinia.anfu.activity.LoginActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.tool.AppConfig;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class LoginTest extends ServerTest {

    @Test
    public void smsLoginStoresSessionAndOpensTabs() {
        Hawk.put("firstLogin", "isLogin");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone_num)).setText("13800000001");
        activity.findViewById(R.id.btn_get_ver_code).performClick();
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        ((EditText) activity.findViewById(R.id.edit_yzm)).setText(server.lastSmsCode("13800000001"));
        activity.findViewById(R.id.check_ty).performClick();
        activity.findViewById(R.id.btn_ver_code_login).performClick();
        waitFor(() -> Hawk.contains(AppConfig.HAWK_TOKEN));
        assertEquals("张工", Hawk.get(AppConfig.HAWK_NICKNAME));
        assertEquals(MainTabActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
