/*
 * Tests the main map screen against the stub server. The user's position comes from the "location"
 * system property, which tests change to make the user move. A fix places the own marker, shows
 * its address in the bubble and adds car markers nearby. Refresh asks for a fix until a place is
 * found and afterwards only recentres the map. When logged out, the title button opens login, and
 * back must be pressed twice within three seconds to leave. Network and GPS dialogs and the update
 * check follow connectivity, and sounds play only while the switch is on.
 */
package com.welsavio.dzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.welsavio.TestSupport;
import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.map.MapHelper;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.dzzc.surface.LoginActivity;
import com.welsavio.dzzc.surface.MainActivity;
import com.welsavio.dzzc.service.CheckUpdateService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMapTest {

    /**
     * Latitude,longitude pairs in the form the "location" property takes; the stub server finds an
     * address for each.
     */
    static final String SHANGHAI = "31.2304,121.4737", BEIJING = "39.9087,116.3975";

    static List<Marker> markers(ViewGroup map, int type) {
        List<Marker> found = new ArrayList<Marker>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children tagged with a Marker count, matched on the type stored in the marker's
            // extra info under MapHelper.markerTypeTag.
            if (map.getChildAt(i).getTag() instanceof Marker
                    && ((Marker) map.getChildAt(i).getTag()).getExtraInfo().getInt(MapHelper.markerTypeTag) == type) {
                found.add((Marker) map.getChildAt(i).getTag());
            }
        }
        return found;
    }

    /** The shown bubble's texts (the MapView's last child). */
    static String bubble(ViewGroup map) {
        View last = map.getChildAt(map.getChildCount() - 1);
        // A last child that is a marker view means no bubble is shown, so the result is empty;
        // otherwise the texts come back one per line, each ending in a newline.
        return last.getTag() instanceof Marker ? "" : TestSupport.texts(last);
    }

    static MainActivity start(String position) {
        TestSupport.server();
        // The property is set before the screen is built, so the screen's first fix uses this
        // position.
        System.setProperty("location", position);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void fixShowsThePositionItsAddressAndTheCarsNearbyWhoseBubbleShowsOnTap() {
        TestSupport.server().reset();
        TestSupport.login("13900000802");
        MainActivity main = start(SHANGHAI);
        ViewGroup map = (ViewGroup) main.findViewById(R.id.main_bmap_view);
        TestSupport.idle(1500);
        // After 1.5 s there is exactly one own-position marker, while the bubble still shows the
        // placeholder because the address arrives later.
        assertEquals(1, markers(map, MapHelper.locationMarkerType).size());
        assertEquals("正在定位...\n", bubble(map));
        TestSupport.waitFor("the address bubble", () -> bubble(map).contains("人民广场地铁站3号口"));
        assertEquals("人民广场地铁站3号口\n西藏中路120号\n", bubble(map));
        // The fix sets both the location city and the selected city, and its address becomes the
        // order's start.
        assertEquals("上海市", OrderCreateUtil.getInstance().getLocationCity().getAreaName());
        assertEquals("上海市", OrderCreateUtil.getInstance().getSlectCity().getAreaName());
        assertEquals("人民广场地铁站3号口", OrderCreateUtil.getInstance().getFromAddress().getName());
        TestSupport.waitFor("the four cars nearby", () -> markers(map, MapHelper.carMarkerType).size() == 4);

        // Tapping the first car's view replaces the address bubble with that car's own bubble.
        findView(map, markers(map, MapHelper.carMarkerType).get(0)).performClick();
        assertEquals("1 单\n", bubble(map));
        map.performClick(); // a tap on the map brings the address back
        assertEquals("人民广场地铁站3号口\n西藏中路120号\n", bubble(map));
    }

    @Test
    public void refreshAsksForANewFixUntilAPlaceIsFoundThenRecentres() {
        TestSupport.login("13900000803");
        MainActivity main = start("0,0"); // no place within 50 km: the reverse geocode fails
        ViewGroup map = (ViewGroup) main.findViewById(R.id.main_bmap_view);
        TestSupport.idle(5000);
        // After five seconds with no place found, the bubble still shows the placeholder.
        assertEquals("正在定位...\n", bubble(map));
        // The user moves to Beijing, and the refresh asks for a new fix, which now resolves to a
        // place.
        System.setProperty("location", BEIJING);
        main.findViewById(R.id.refresh_my_location_ibt).performClick();
        TestSupport.waitFor("the new place", () -> bubble(map).contains("南池子文化街"));
        assertEquals("北京市", OrderCreateUtil.getInstance().getLocationCity().getAreaName());
        assertEquals(39.9087, markers(map, MapHelper.locationMarkerType).get(0).getPosition().latitude, 1e-9);

        // once located, the button recentres on the position and asks for no new fix
        TestSupport.idle(5000);
        MapView mapView = (MapView) map;
        // The camera is moved away and the position moved to Shanghai; a new fix would change the
        // bubble.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.95, 116.45)));
        System.setProperty("location", SHANGHAI);
        main.findViewById(R.id.refresh_my_location_ibt).performClick();
        TestSupport.idle(5000);
        // The camera is back on the Beijing fix and the bubble still shows the Beijing place, so
        // no new fix was taken.
        assertEquals(39.9087, mapView.getMap().getMapStatus().target.latitude, 1e-9);
        assertTrue(bubble(map).contains("南池子文化街"));
    }

    @Test
    public void loggedOutTitleOpensLoginAndBackTwiceWithinThreeSecondsExits() {
        Preferences.getInstance().setBind("", "");
        MainActivity main = start(SHANGHAI);
        LoginTest.noRecentClick();
        main.findViewById(R.id.title_bar_title_ibt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 3100 ms is past the three-second window, so the next back counts as a first press again;
        // the toast reset makes the assert see the new tip, not the old one.
        TestSupport.idle(3100);
        ShadowToast.reset();
        main.onBackPressed(); // the time ran out: the tip again
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        TestSupport.idle(1000);
        // This press comes 1000 ms after the last one, inside the window, so it finishes the
        // screen; the short idle lets the finish take effect.
        main.onBackPressed();
        TestSupport.idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkOrGpsOffShowsItsDialogAndTheNetworkBackRelocatesAndChecksTheUpdateAgain() {
        TestSupport.login("13900000804");
        android.content.Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is taken away and GPS turned off before the screen starts, and the broadcast
        // reaches the app's receiver first, so the new screen meets both states.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the receiver learns the network is gone
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ViewGroup map = (ViewGroup) main.findViewById(R.id.main_bmap_view);

        // both off: the network dialog, whose button opens the network settings
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With both off, the network dialog is the latest one shown; the GPS dialog only appears
        // at the next resume.
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("网络不可用，请检查网络设置"));
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        TestSupport.idle(5000);
        assertEquals("正在定位...\n", bubble(map)); // no address without the network
        // The update check service is started once, even with no network.
        assertEquals(CheckUpdateService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // the network comes back (the user has moved meanwhile): a new fix with its address, and the update check again
        System.setProperty("location", BEIJING);
        // The same NetworkInfo is put back, and the broadcast reports the change.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor("the new place", () -> bubble(map).contains("南池子文化街"));
        // The network's return starts the update check a second time.
        assertEquals(CheckUpdateService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still on: told once only
        TestSupport.idle(100);
        // A broadcast while the network stays on starts nothing, so only a change from off to on
        // counts.
        assertNull(shadowOf(main).getNextStartedService());

        // GPS still off: the GPS dialog at the next resume, whose button opens the location settings
        screen.pause().resume();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("定位服务未开启，请在设置中打开GPS"));
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // System properties last for the whole JVM, so the position is set back for later tests.
        System.setProperty("location", SHANGHAI);
    }

    @Test
    public void soundsLoadAtStartAndTheClickPlaysOnlyWithTheSwitchOn() throws Exception {
        Preferences.getInstance().setBind("", "");
        Preferences.getInstance().setSoundsSwitch(true);
        MainActivity main = start(SHANGHAI);
        Field pool = DZZCApp.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        DZZCApp app = DZZCApp.getInstance();
        // The sounds load in the background; each poll plays the click again until the pool exists
        // and its shadow records the play.
        TestSupport.waitFor("the sounds loaded", () -> {
            app.playMustSound(R.raw.sfx_click);
            try {
                return pool.get(app) != null && shadowOf((SoundPool) pool.get(app)).wasResourcePlayed(R.raw.sfx_click);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(app));
        for (int sound : new int[] { R.raw.sfx_success, R.raw.sfx_tips_1_1, R.raw.sfx_tips_1_4, R.raw.sfx_star_1, R.raw.sfx_star_5 }) {
            app.playMustSound(sound);
            assertTrue(sounds.wasResourcePlayed(sound));
        }
        // The record is cleared before each check, so the asserts see only the plays that follow.
        sounds.clearPlayed();
        LoginTest.noRecentClick();
        main.findViewById(R.id.title_bar_title_ibt).performClick(); // logged out: the click sound, then login
        assertTrue(sounds.wasResourcePlayed(R.raw.sfx_click));
        Preferences.getInstance().setSoundsSwitch(false);
        sounds.clearPlayed();
        // 600 ms is past the 500 ms click guard, so this tap is not dropped for coming too soon.
        TestSupport.idle(600);
        main.findViewById(R.id.title_bar_title_ibt).performClick();
        app.playSound(R.raw.sfx_star_3);
        // With the switch off, neither the title button's click nor playSound plays anything.
        assertFalse(sounds.wasResourcePlayed(R.raw.sfx_click) || sounds.wasResourcePlayed(R.raw.sfx_star_3));
        // The switch is stored in preferences, so it is turned back on for later tests.
        Preferences.getInstance().setSoundsSwitch(true);
    }

    static View findView(ViewGroup map, Marker marker) {
        for (int i = 0; i < map.getChildCount(); i++) {
            // Compares by identity: the view whose tag is this exact marker.
            if (map.getChildAt(i).getTag() == marker) {
                return map.getChildAt(i);
            }
        }
        // A marker with no view fails the test here instead of returning null.
        throw new AssertionError("no view for " + marker);
    }
}
