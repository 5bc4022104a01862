/*
 * Drives the login screen under Robolectric against the server set up by ServerTest. Each test
 * types into fields, clicks, and then waits for either the server's recorded SMS code or the Hawk
 * keys the activity writes after a login answer. The consent popup is tied to the Hawk
 * "firstLogin" entry: openLogin seeds that entry, and the consent tests build the activity without
 * it. Results are read from the next started intent, the latest toast and view visibility.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrinia.anfu.activity.CommonWebActivity;
import com.calrinia.anfu.activity.LoginActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.popup.AgreementPopup;
import com.calrinia.anfu.popup.XyPopup;
import com.calrinia.anfu.tool.AppConfig;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

    /**
     * Stores the same value that agreeing in the consent popup stores, so the screen opens with no
     * popup over its fields. It must run before the activity is built, because a second activity
     * built after consent shows no popup.
     */
    private LoginActivity openLogin() {
        Hawk.put("firstLogin", "isLogin");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void smsLoginStoresSessionAndOpensTabs() {
        LoginActivity activity = openLogin();
        type(activity, R.id.edit_phone_num, "13800000001");
        click(activity.findViewById(R.id.btn_get_ver_code));
        // Sending the code is asynchronous, and the server keeps the last code per phone. Polling
        // it both waits for the request and gives the value typed into the code field.
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        // The send button stays disabled once a code has gone out, so it cannot be pressed again
        // during the countdown.
        assertFalse(activity.findViewById(R.id.btn_get_ver_code).isEnabled());
        type(activity, R.id.edit_yzm, server.lastSmsCode("13800000001"));
        // The agreement box is ticked so the login goes straight through. With it unticked, the
        // agreement popup is shown instead, as untickedAgreementAsksFirstThenLogsIn checks.
        click(activity.findViewById(R.id.check_ty));
        click(activity.findViewById(R.id.btn_ver_code_login));
        // The login answer arrives from a network thread, so the token is awaited first. The
        // nickname and the next screen are checked only after it is stored.
        waitFor(() -> Hawk.contains(AppConfig.HAWK_TOKEN));
        // The nickname is the seeded user's, so the login answer's profile reached Hawk.
        assertEquals("张工", Hawk.get(AppConfig.HAWK_NICKNAME));
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchAsksForConsent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Hawk has no "firstLogin" entry here, so setup lays the consent popup over the content.
        XyPopup consent = popup(activity, XyPopup.class);
        click(consent.findViewById(R.id.tv_agreement2));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        // The agreement link opens the common web screen, which chooses its page from the
        // "http_enum" extra.
        assertEquals("USERAGREEMENT_WEB", page.getStringExtra("http_enum"));
        click(consent.findViewById(R.id.btn_agree));
        // Agreeing while the box is unticked only shows a toast and stores nothing, so the popup
        // stays up.
        assertEquals("请阅读并同意《用户协议》及《隐私协议》", ShadowToast.getTextOfLatestToast());
        assertFalse(Hawk.contains("firstLogin"));
        ((CheckBox) consent.findViewById(R.id.check_ty)).setChecked(true);
        click(consent.findViewById(R.id.btn_agree));
        // Once the box is ticked, agreeing stores the value and removes the popup. A new activity
        // built afterwards reads that value and shows no popup.
        assertEquals("isLogin", Hawk.get("firstLogin"));
        assertNull(popup(activity, XyPopup.class));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(popup(again, XyPopup.class));
    }

    @Test
    public void closingConsentLeaves() {
        // All Hawk entries are cleared so the popup is sure to appear. Closing it finishes the
        // activity instead of just hiding the popup.
        Hawk.deleteAll();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(popup(activity, XyPopup.class).findViewById(R.id.btn_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badPhoneOrCodeIsRefused() {
        LoginActivity activity = openLogin();
        // The checks run in this order: an empty phone, then a number the screen's check rejects.
        // Neither sends a request, so the button stays enabled.
        click(activity.findViewById(R.id.btn_get_ver_code));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_phone_num, "12800000001");
        click(activity.findViewById(R.id.btn_get_ver_code));
        assertEquals("请输入合法手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_get_ver_code).isEnabled());

        type(activity, R.id.edit_phone_num, "13800000001");
        click(activity.findViewById(R.id.btn_ver_code_login));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(activity.findViewById(R.id.btn_get_ver_code));
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        // Picks whichever of the two six-digit codes differs from the one the server sent, so the
        // typed code is wrong even if the server issued 000000.
        String wrong = server.lastSmsCode("13800000001").equals("000000") ? "111111" : "000000";
        type(activity, R.id.edit_yzm, wrong);
        ((CheckBox) activity.findViewById(R.id.check_ty)).setChecked(true);
        click(activity.findViewById(R.id.btn_ver_code_login));
        // The server refuses the code, so the toast has to be awaited. Afterwards there is no
        // token and no next screen.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Hawk.contains(AppConfig.HAWK_TOKEN));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void untickedAgreementAsksFirstThenLogsIn() {
        LoginActivity activity = openLogin();
        type(activity, R.id.edit_phone_num, "13800000001");
        click(activity.findViewById(R.id.btn_get_ver_code));
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        type(activity, R.id.edit_yzm, server.lastSmsCode("13800000001"));
        // With the box unticked, the login is held back: the agreement popup appears and no token
        // is stored yet.
        click(activity.findViewById(R.id.btn_ver_code_login));
        AgreementPopup agreement = popup(activity, AgreementPopup.class);
        assertNotNull(agreement);
        assertFalse(Hawk.contains(AppConfig.HAWK_TOKEN));
        // Agreeing ticks the page's box and carries on with the held login, without a second press
        // on the login button.
        click(agreement.findViewById(R.id.btn_agree));
        assertTrue(((CheckBox) activity.findViewById(R.id.check_ty)).isChecked());
        waitFor(() -> Hawk.contains(AppConfig.HAWK_TOKEN));
    }

    @Test
    public void clearButtonAndViewSwitch() {
        LoginActivity activity = openLogin();
        type(activity, R.id.edit_phone_num, "13800000001");
        click(activity.findViewById(R.id.iv_clear_user));
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_phone_num)).getText().toString());
        // The two links switch which of the two panels is visible, hiding the other one.
        click(activity.findViewById(R.id.tv_one_click_login));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_phone_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_one_click_view).getVisibility());
        click(activity.findViewById(R.id.tv_verification_code_login));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_phone_view).getVisibility());
    }
}
