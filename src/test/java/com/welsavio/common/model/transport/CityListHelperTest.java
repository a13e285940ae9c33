/*
 * Checks how CityListHelper uses the city list saved in Preferences. A saved copy younger than a
 * day answers the listener at once; an older one starts a server fetch whose result is sorted and
 * saved again with the current time. The save helper clears CityListHelper.cityList before every
 * write, so each request starts from the saved config. The counter got is shared by both tests'
 * listeners, and each step waits on it reaching a given value. The second test checks that a
 * listener which asks again from inside its own callback leaves the other listeners still told.
 */
package com.welsavio.common.model.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.gson.GsonHelper;
import com.welsavio.common.model.CityListResultModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.transport.CityListHelper.CityListConfig;

import datetime.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The city list is kept a day in the saved config (save time through the DateTime adapter), then fetched again. */
@RunWith(RobolectricTestRunner.class)
public class CityListHelperTest {

    /**
     * Milliseconds in one hour; saved times of 23 and 25 hours ago fall on either side of the
     * one-day limit.
     */
    private static final long HOUR = 3600000L;
    /**
     * Comes from the same typed builder the config is read with, so the DateTime save time is
     * written in a form CityListHelper can parse back.
     */
    private final Gson gson = GsonHelper.getTypedGsonBuilder().create();
    /**
     * Counts cityListGet calls across the whole test and is never reset, so later steps wait for 2
     * and then 3.
     */
    private int got;

    private final CityListHelper.OnCityListGetLisenter listener = new CityListHelper.OnCityListGetLisenter() {
        @Override
        public void cityListGet() {
            got++;
        }

        @Override
        public void failedOrError(CityListResultModel theReturnModel) {
            // Any failure ends the test with the server's message, so the first test passes only
            // on a successful load.
            throw new AssertionError(theReturnModel.getMessage());
        }
    };

    @Test
    public void savedListIsUsedForADayThenFetchedAndSavedAgain() throws Exception {
        TestSupport.server();
        // 23 hours old is still within a day, so the saved one-city list is delivered
        // synchronously and got is already 1 when the call returns.
        save(new DateTime(System.currentTimeMillis() - 23 * HOUR));
        CityListHelper.startCityListRequest(listener, false);
        assertEquals(1, got); // at once, no request
        assertEquals("测试市", CityListHelper.getCityList().get(0).getAreaName());

        // 25 hours old is past a day, so the call returns without answering and the test must wait
        // for the fetched list to raise got to 2.
        save(new DateTime(System.currentTimeMillis() - 25 * HOUR));
        CityListHelper.startCityListRequest(listener, false);
        TestSupport.waitFor("the city list", () -> got == 2);
        List<CityModel> cities = CityListHelper.getCityList();
        assertTrue(cities.stream().anyMatch(c -> c.getAreaName().equals("上海市")));
        // Neighbouring group names must never decrease, so the fetched list is sorted by group
        // name.
        for (int i = 1; i < cities.size(); i++) {
            assertTrue(cities.get(i - 1).getGroupName().compareTo(cities.get(i).getGroupName()) <= 0);
        }
        CityListConfig saved = gson.fromJson(Preferences.getInstance().getCityListConfig(), CityListConfig.class);
        // The fetched list was saved with the current time, so zero days lie between now and the
        // saved time.
        assertEquals(0, new DateTime().daysBetween(saved.getSaveTime()));
        assertEquals(cities.size(), saved.getCityList().size());
        CityListResultModel result = new CityListResultModel();
        result.setData(cities);
        // Writing must not throw, which needs the result model and every CityModel in it to be
        // Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(result); // as an intent extra is written
    }

    /** A listener may ask again from its callback, as startCityListRequest invites; the others are still told. */
    @Test
    public void aListenerThatAsksAgainFromItsCallbackLeavesNoOneOut() {
        TestSupport.server();
        CityListHelper.OnCityListGetLisenter again = new CityListHelper.OnCityListGetLisenter() {
            @Override
            public void cityListGet() {
                // The got++ == 0 check lets it ask again only on the first call, so the nested
                // request cannot recurse forever.
                if (got++ == 0) {
                    CityListHelper.startCityListRequest(listener, false);
                }
            }

            @Override
            public void failedOrError(CityListResultModel theReturnModel) {
                // The retry started here is what the final wait for got == 3 depends on.
                CityListHelper.startCityListRequest(this, false); // retries
            }
        };
        // A fresh save time makes both answers synchronous: again runs first and raises got to 1,
        // then asks for listener, which raises it to 2.
        save(new DateTime());
        CityListHelper.startCityListRequest(again, false);
        assertEquals(2, got); // again, then listener, from the saved list

        save(new DateTime(System.currentTimeMillis() - 25 * HOUR));
        CityListHelper.startCityListRequest(again, false);
        CityListResultModel failed = new CityListResultModel();
        failed.setMessage("网络连接失败");
        // Reports a failure as the pending request would, so again's failedOrError starts a new
        // fetch; that fetch's success raises got to 3.
        CityListHelper.handleFailedOrError(failed); // the request's network failure
        TestSupport.waitFor("the retried list", () -> got == 3);
    }

    private void save(DateTime saveTime) {
        // Drops the list held in memory so the next request reads the saved config, as after a
        // restart.
        CityListHelper.cityList = null;
        Preferences.getInstance().saveCityListConfig(gson.toJson(new CityListConfig(saveTime,
                Collections.singletonList(new CityModel("测试市", "C", "CS")))));
    }
}
