/*
 * Drives the app's side menu and settings screen under Robolectric against a stub backend,
 * checking which screen or web page each entry opens. Each test first logs in through loggedIn,
 * which clears preferences, gets tokens, stores the mobile and refreshes the user info, then
 * builds MainActivity and opens the drawer with openMenu. Web entries are checked by unpacking the
 * WebViewModel from the next started intent with webPage. The sound switch is read through its
 * private fields and driven with raw touch events. The stub's latest version is shared between
 * tests, so noUpdate resets it after each one.
 */
package com.welsavio.dzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.StubControl;

import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.model.transport.UserHelper;
import com.welsavio.common.ui.webview.WebViewModel;
import com.welsavio.common.util.MD5;
import com.welsavio.dzzc.service.DownloadUpdateService;
import com.welsavio.dzzc.surface.LoginActivity;
import com.welsavio.dzzc.surface.MainActivity;
import com.welsavio.dzzc.surface.SettingActivity;
import com.welsavio.dzzc.surface.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    /**
     * Handle to the stub backend, used here only to set the version the update check reports.
     */
    private final StubControl server = TestSupport.server();

    @After
    public void noUpdate() {
        // Resets the reported latest version so the newer version set in the settings test does
        // not carry into later tests.
        server.setLatestVersion(null, false, null);
    }

    @Test
    public void menuShowsTheMobileOpensThePagesWithTokenAndLeadsToLoginWhenLoggedOut() {
        // tokens[0] is the user token sent in the page URLs and tokens[1] is the second value
        // folded into the signature, as the loop below checks.
        String[] tokens = loggedIn("13900000911");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(main);
        assertEquals("13900000911", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        int[] told = { 0 }; // a listener that asks again from its callback is told again
        // The listener calls startUserInfoRequest again from inside its own callback. The first
        // callback raises told from 0 to 1 and asks again; the nested reply raises it from 1 to 2
        // and stops. So 2 proves that the re-entrant request also reached its listener.
        UserHelper.startUserInfoRequest(new UserHelper.OnUserInfoGetLisenter() {
            @Override
            public void userInfoGet() {
                if (told[0]++ == 0) {
                    UserHelper.startUserInfoRequest(this, false);
                }
            }
        }, false);
        assertEquals(2, told[0]);

        // The three arrays are parallel: entry i must open pages[i] titled titles[i] in
        // WebActivity.
        int[] entries = { R.id.my_order_layout, R.id.my_wallet_layout, R.id.my_receipt_layout };
        String[] pages = { "/specialorder/list", "/coupon/list", "/SpecialInvoice/SpecialInvoiceCreate" };
        String[] titles = { "我的订单", "我的钱包", "开具发票" };
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            WebViewModel page = webPage(shadowOf(main).getNextStartedActivity());
            assertEquals(titles[i], page.title);
            Uri url = Uri.parse(page.url);
            // Clearing the query leaves only host and path, so the page address is compared apart
            // from its signed parameters.
            assertEquals("http://m.taxi-service.example:20301" + pages[i], url.buildUpon().clearQuery().build().toString());
            assertEquals(tokens[0], url.getQueryParameter("userToken"));
            // The signature is the MD5 of nonce, timestamp, user token and second token joined in
            // that order; any other order or a missing token gives a different hash.
            assertEquals(MD5.toMD5(url.getQueryParameter("nonce") + url.getQueryParameter("timestamp") + tokens[0] + tokens[1]),
                    url.getQueryParameter("signature"));
            if (i == 1) { // the server's page takes that token: the wallet of this user
                assertTrue(BookingTest.page(page.url).contains("账号 13900000911"));
            }
        }
        main.findViewById(R.id.setting_layout).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Clearing preferences logs the user out without recreating the screen, so each web entry
        // must now lead to LoginActivity instead of a page.
        Preferences.getInstance().clear();
        for (int entry : entries) {
            main.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Walks the settings screen in order: version label, sound switch, update check, about page,
     * then exit, which must leave MainActivity logged out with its drawer closed.
     */
    @Test
    public void settingsSwitchVersionUpdateAboutAndExit() {
        loggedIn("13900000912");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(main);
        main.findViewById(R.id.setting_layout).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        // Built from the very intent the menu started, so the screen gets whatever extras
        // MainActivity passes.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_setting_app_version)).getText().toString());

        // the sound switch, both ways: shown from the stored state, each tap stored
        View soundSwitch = settings.findViewById(R.id.switchbar);
        assertTrue(isOn(soundSwitch));
        assertTrue(ReflectionHelpers.<Integer>getField(soundSwitch, "switchMoveLength") > 0); // the knob has a way to slide
        tap(soundSwitch);
        assertFalse(Preferences.getInstance().getSoundsSwtich());
        // A second screen from the same intent shows the off state is read back from Preferences,
        // not kept in the first screen's view.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        assertFalse(isOn(again.findViewById(R.id.switchbar)));
        tap(again.findViewById(R.id.switchbar));
        assertTrue(Preferences.getInstance().getSoundsSwtich());
        // Finished so that only the first settings screen remains for the update, about and exit
        // steps.
        again.finish();

        // update: the latest version gives a toast, a newer one the dialog, whose button starts the download
        settings.findViewById(R.id.layout_update).performClick();
        // The check replies asynchronously, so the toast is polled rather than read at once.
        TestSupport.waitFor("the no-update toast", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        server.setLatestVersion("2.0", false, "修复若干问题");
        settings.findViewById(R.id.layout_update).performClick();
        // the checking dialog shows first, so wait for the one with the update button
        TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("立即更新"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String texts = TestSupport.texts(dialog.getWindow().getDecorView());
        // The message argument prints all the dialog's text if the check fails.
        assertTrue(texts, texts.contains("版本更新\n修复若干问题\n") && texts.contains("以后再说") && texts.contains("立即更新"));
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Found among the services started so far; its extras must name version 2.0 and a download
        // path for that version's apk.
        Intent download = UpdateTest.startedService(DownloadUpdateService.class);
        assertEquals("2.0", download.getStringExtra("com.welsavio.dzzc.intent.version"));
        assertTrue(download.getStringExtra("com.welsavio.dzzc.intent.downloadUrl").endsWith("/download/dzzc-2.0.apk"));

        // about: the about page in the web screen
        settings.findViewById(R.id.layout_about).performClick();
        WebViewModel about = webPage(shadowOf(settings).getNextStartedActivity());
        assertEquals("示例约车", about.title);
        assertEquals("http://www.about.example/2010/11.htm", about.url);
        assertTrue(BookingTest.page(about.url).contains("<h1>关于我们</h1>"));

        // exit: logged out, menu and settings closed, the title button leads to login
        settings.findViewById(R.id.layout_exit).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(Preferences.getInstance().isBind());
        // Called before reading the drawer state, as openMenu does after its toggle.
        TestSupport.frames(main);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.main_drawer_left)));
        // The same step openMenu takes before tapping the title button.
        LoginTest.noRecentClick();
        main.findViewById(R.id.title_bar_title_ibt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged in as the login screen leaves it: tokens, mobile, user refreshed. */
    private static String[] loggedIn(String mobile) {
        // Cleared first so no binding or mobile from an earlier test survives.
        Preferences.getInstance().clear();
        String[] tokens = TestSupport.login(mobile);
        // The menu's user name shows this stored mobile, as the first test asserts.
        Preferences.getInstance().setUserMoible(mobile);
        UserHelper.refreshUserInfo();
        return tokens;
    }

    /**
     * Taps the title button and fails unless the left drawer is open afterwards; callers rely on
     * it being open before clicking menu entries.
     */
    private static void openMenu(Activity main) {
        LoginTest.noRecentClick();
        main.findViewById(R.id.title_bar_title_ibt).performClick();
        TestSupport.frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.main_drawer_left)));
    }

    /**
     * Fails if the intent targets any screen but WebActivity, then returns the serialized page
     * model carrying title and URL.
     */
    private static WebViewModel webPage(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return (WebViewModel) intent.getSerializableExtra(WebActivity.DATA_MODEL);
    }

    /**
     * Reads the private switchOn field by reflection; the result unboxes to boolean, so a missing
     * or null field fails here.
     */
    private static boolean isOn(View soundSwitch) {
        return ReflectionHelpers.getField(soundSwitch, "switchOn");
    }

    /**
     * Drives the switch through its touch handling rather than performClick: a down and an up at
     * (5,5), the up stamped 50 ms later.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
