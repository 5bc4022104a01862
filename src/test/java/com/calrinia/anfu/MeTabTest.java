/*
 * Covers the Me tab and the screens it opens: profile display, nickname and phone changes, the
 * fault hotline, the version check and the agreement pages. Most tests log in with loginAs, build
 * MainTabActivity, switch to the Me tab and keep the fragment's view in page. Each launched screen
 * is then built from its recorded intent through next, so the steps follow the app's own
 * navigation. Where it matters, a change is checked in three places: the visible text, the Hawk
 * store and the server's user record.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrinia.anfu.activity.AccountManagementActivity;
import com.calrinia.anfu.activity.ChangePhoneNumberActivity;
import com.calrinia.anfu.activity.CommonWebActivity;
import com.calrinia.anfu.activity.FaultReportingActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.fragment.MeFragment;
import com.calrinia.anfu.tool.AppConfig;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class MeTabTest extends ServerTest {
    /**
     * Granted after the denied answer in the version test. Every later click in that test then
     * expects a toast from the server's answer, with no permission answer given in between.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Kept so tests can drive the tab activity's lifecycle; a restart makes the Me fragment show
     * freshly stored values.
     */
    private ActivityController<MainTabActivity> tabs;
    /**
     * Root view of the Me fragment, set by openMeTab; it stays null if no MeFragment is found.
     */
    private View page;

    private void openMeTab() {
        loginAs("13800000001");
        // loginAs does not store an avatar URL, so it is copied from the server's user record
        // before the tabs are built.
        Hawk.put(AppConfig.HAWK_AVATARURL, server.user("13800000001").get("avatarUrl").getAsString());
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        tabs.get().findViewById(R.id.tv_tab_me).performClick();
        // The tab switch goes through the fragment manager, so the looper has to run before the Me
        // fragment exists.
        shadowMainLooper().idle();
        // Searches every fragment the manager holds and keeps the view of the MeFragment.
        for (Fragment f : tabs.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) page = f.getView();
        }
    }

    /** Builds the activity that the given one started last, checking its class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the last started intent targets another class. A missing intent throws here
        // instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void toast(String text) {
        // Resetting after a match stops the next call from matching the same toast. Otherwise a
        // repeated text, as in the version loop, would pass at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void profileShowsNicknamePhoneAvatarAndVersion() {
        openMeTab();
        assertEquals("张工", ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("13800000001", ((TextView) page.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("1.0.0", ((TextView) page.findViewById(R.id.tv_version)).getText().toString());
        ImageView avatar = page.findViewById(R.id.iv_user_heard);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The picture from the server is another than the placeholder shown without an avatar.
        Hawk.put(AppConfig.HAWK_AVATARURL, "");
        tabs.pause().stop().restart().resume();
        // Waits for a bitmap other than the server's, then compares the descriptions Robolectric
        // keeps for the two bitmaps.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != shown);
        Bitmap placeholder = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertNotEquals(shadowOf(placeholder).getDescription(), shadowOf(shown).getDescription());
    }

    @Test
    public void nicknameChangeIsSavedAndShown() {
        openMeTab();
        page.findViewById(R.id.ll_zhgl).performClick();
        AccountManagementActivity account = next(tabs.get(), AccountManagementActivity.class).get();
        assertEquals("张工", text(account, R.id.tv_nickname));
        account.findViewById(R.id.ll_nickname).performClick();
        assertEquals("张工", text(account, R.id.edit_username));
        type(account, R.id.edit_username, "王师傅");
        // Confirming sends the nickname to the server. On success the popup closes, which removes
        // its edit field, and the account screen shows the new name.
        account.findViewById(R.id.tv_qr).performClick();
        waitFor(() -> "王师傅".equals(text(account, R.id.tv_nickname)));
        assertNull(account.findViewById(R.id.edit_username));
        assertEquals("王师傅", server.user("13800000001").get("nickName").getAsString());
        // Restarting the tab activity shows that the fragment rereads the nickname stored by the
        // account screen.
        tabs.pause().stop().restart().resume();
        assertEquals("王师傅", ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void rejectedNicknameKeepsPopupOpen() {
        loginAs("13800000001");
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        account.findViewById(R.id.ll_nickname).performClick();
        // A single space is treated as empty: the popup stays open with the text as typed, and
        // Hawk keeps the old nickname.
        type(account, R.id.edit_username, " ");
        account.findViewById(R.id.tv_qr).performClick();
        toast("昵称不能为空");
        assertEquals(" ", text(account, R.id.edit_username));
        assertEquals("张工", Hawk.get(AppConfig.HAWK_NICKNAME));
    }

    @Test
    public void phoneChangeWithSmsCodeUpdatesStoredPhone() {
        openMeTab();
        page.findViewById(R.id.ll_zhgl).performClick();
        ActivityController<AccountManagementActivity> account = next(tabs.get(), AccountManagementActivity.class);
        account.get().findViewById(R.id.ll_phone).performClick();
        ActivityController<ChangePhoneNumberActivity> change = next(account.get(), ChangePhoneNumberActivity.class);
        ChangePhoneNumberActivity screen = change.get();
        type(screen, R.id.edit_phone, "13900000009");
        screen.findViewById(R.id.tv_yzm).performClick();
        waitFor(() -> server.lastSmsCode("13900000009") != null);
        // Two seconds into the countdown, the button is still disabled and its text ends in the
        // seconds unit.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertFalse(screen.findViewById(R.id.tv_yzm).isEnabled());
        assertTrue(text(screen, R.id.tv_yzm).endsWith(" 秒"));
        type(screen, R.id.edit_yzm, server.lastSmsCode("13900000009"));
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor(screen::isFinishing);
        // The change screen is destroyed and the looper runs for three seconds, so delayed work is
        // done before Hawk is read.
        change.pause().stop().destroy();
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        assertEquals("13900000009", Hawk.get(AppConfig.HAWK_MOBILE));
        // The server now finds the user under the new number, keeping the same id.
        assertEquals("1001", server.user("13900000009").get("id").getAsString());
        account.pause().stop().restart().resume();
        assertEquals("13900000009", text(account.get(), R.id.tv_phone));
    }

    @Test
    public void phoneChangeChecksPhoneAndCode() {
        loginAs("13800000001");
        ChangePhoneNumberActivity screen = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
        // The send and confirm buttons run the same phone checks in the same order, empty and then
        // invalid, each ending in its own toast.
        for (int id : new int[]{R.id.tv_yzm, R.id.tv_confirm}) {
            type(screen, R.id.edit_phone, "");
            screen.findViewById(id).performClick();
            toast("请输入手机号");
            type(screen, R.id.edit_phone, "12800000009");
            screen.findViewById(id).performClick();
            toast("请输入合法手机号");
        }
        // None of those attempts started the countdown.
        assertTrue(screen.findViewById(R.id.tv_yzm).isEnabled());
        type(screen, R.id.edit_phone, "13900000009");
        screen.findViewById(R.id.tv_confirm).performClick();
        toast("请输入验证码");
        // No code was requested for this number, so the typed code is refused. The screen stays
        // open and Hawk keeps the old phone.
        type(screen, R.id.edit_yzm, "000000");
        screen.findViewById(R.id.tv_confirm).performClick();
        toast("验证码错误");
        assertFalse(screen.isFinishing());
        assertEquals("13800000001", Hawk.get(AppConfig.HAWK_MOBILE));
    }

    @Test
    public void faultReportingDialsTheHotline() {
        openMeTab();
        page.findViewById(R.id.ll_gzsb).performClick();
        FaultReportingActivity fault = next(tabs.get(), FaultReportingActivity.class).get();
        fault.findViewById(R.id.tv_hotline).performClick();
        // Choosing the hotline fills the call button's text. Pressing that button starts a dial
        // intent for the same number and removes the button's view.
        assertEquals("呼叫 400-800-1234", text(fault, R.id.tv_num));
        fault.findViewById(R.id.ll_phone).performClick();
        Intent dial = shadowOf(fault).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());
        assertNull(fault.findViewById(R.id.tv_num));
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsApk() {
        openMeTab();
        page.findViewById(R.id.ll_version).performClick();
        // The version check asks for permissions first. Granting them lets it reach the server,
        // and the newer version there gives a dialog naming the version and size.
        answerPermissions(tabs.get(), PackageManager.PERMISSION_GRANTED);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("1.1.0"));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("64K"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("下载完成：anfu-1.1.0.apk");
        // Accepting downloads the file into the app's external files directory; its length, 64 ×
        // 1024 bytes, matches the size in the message.
        assertEquals(64 * 1024, new File(tabs.get().getExternalFilesDir(null), "anfu-1.1.0.apk").length());
    }

    @Test
    public void versionNotNewerIsAlreadyLatest() throws Exception {
        openMeTab();
        page.findViewById(R.id.ll_version).performClick();
        // Denying the permissions stops the check with a toast before any request is made.
        answerPermissions(tabs.get(), PackageManager.PERMISSION_DENIED);
        toast("请开启所有权限");
        grant(STORAGE);
        for (String version : new String[]{"1", "0", "1.1.0", ""}) {
            // The server answers on another thread, so its shared state is edited only while
            // holding its lock. Each of these version strings ends in the same toast.
            synchronized (server) {
                server.state().getAsJsonObject("version").addProperty("version", version);
            }
            page.findViewById(R.id.ll_version).performClick();
            toast("当前已是最新版！");
        }
        synchronized (server) {
            // With a JSON null for the version there is a different toast, and no dialog is shown.
            server.state().add("version", JsonNull.INSTANCE);
        }
        page.findViewById(R.id.ll_version).performClick();
        toast("暂无版本信息");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Left while the check is out: the answer finds no screen and is let go.
        synchronized (server) {
            server.state().add("version", new JsonObject());
        }
        page.findViewById(R.id.ll_version).performClick();
        // The activity is destroyed while the request is still out. The sleep and the idle let the
        // late answer arrive, and the test passes as long as handling it throws nothing.
        tabs.pause().stop().destroy();
        Thread.sleep(500);
        shadowMainLooper().idle();
    }


    @Test
    public void agreementPagesLoadWithTheirTitles() {
        openMeTab();
        // Each agreement entry opens the web screen with its own URL and title. The second entry
        // is clicked on the same tab after the first screen has been built.
        page.findViewById(R.id.ll_yhxy).performClick();
        CommonWebActivity web = next(tabs.get(), CommonWebActivity.class).get();
        assertEquals("https://tsp.vendor.example/tsp-client/user/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("用户协议", text(web, R.id.tv_title));
        page.findViewById(R.id.ll_ysxy).performClick();
        web = next(tabs.get(), CommonWebActivity.class).get();
        assertEquals("https://tsp.vendor.example/tsp-client/agreement/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("隐私政策", text(web, R.id.tv_title));
    }
}
