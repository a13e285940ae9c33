/*
 * A single test walks one Preferences instance through binding, a null-token rebind and a full
 * clear, asserting the state after each step.
 */
package com.welsavio.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings cache: writes are read back at once, a null token removes the key, clear() restores every default. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void setBindIsReadAtOnceNullTokenRemovesTheKeyAndClearRestoresEveryDefault() {
        Preferences p = Preferences.getInstance();
        p.setBind("u-token", "a-token");
        assertTrue(p.isBind());
        assertEquals("u-token", p.getUserToken());

        p.setBind(null, "a-token"); // a reply without a user token
        assertNull(p.getUserToken());
        // isBind turns false once the user token is gone, even though an access token was passed.
        assertFalse(p.isBind());

        p.setBind("u-token", "a-token");
        p.setUserMoible("13900000102");
        p.setFirstBoot(false);
        p.setSoundsSwitch(false);
        p.saveCityListConfig("{}");
        p.setUpdateVersion("2.0");
        p.setAppWatcherDelayTime(9);
        // Every value set above differs from its default, so each assertion below proves clear()
        // reset it: delay 9 returns to 5, sounds and first boot return to true, and the texts
        // return to empty or null.
        p.clear();
        assertFalse(p.isBind());
        assertNull(p.getUserToken());
        assertNull(p.getAccessToken());
        assertNull(p.getUserMoible());
        assertTrue(p.isFirstBoot());
        assertTrue(p.getSoundsSwtich());
        assertEquals("", p.getCityListConfig());
        assertEquals("", p.getUpdateVersion());
        assertEquals(5, p.getAppWatcherDelayTime());
    }
}
