/*
 * Walks the shared OrderCreateUtil draft through a booking. canGetCarType names the first missing
 * piece by toast, in the order city, start, end, time; generateOrderCreate and getOrderCreateModel
 * turn the draft into the order that is sent. cleanOrderInfo then clears the trip but keeps the
 * order last built and resets city and start to the located ones. The singleton and the bind
 * outlive the test, so both are reset at the end.
 */
package com.welsavio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welsavio.common.config.Preferences;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.OrderCreateModel;

import datetime.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order draft: what a price request needs, the order built from it, the kept order for a resend. */
@RunWith(RobolectricTestRunner.class)
public class OrderCreateUtilTest {

    @Test
    public void priceNeedsCityAddressesAndTimeAndCleanUpKeepsTheSentOrderAndGoesBackToTheLocatedStart() {
        OrderCreateUtil draft = OrderCreateUtil.getInstance();
        draft.setLocationCity(null);
        draft.setLocationAddress(null);
        // With no located city or address, cleaning leaves city and start empty, so the checks
        // below start from nothing.
        draft.cleanOrderInfo(); // not located: no city, no start
        // false silences the tip: no toast appears even though the city is missing.
        assertFalse(draft.canGetCarType(false));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertMissing(draft, "请先选择城市");
        CityModel city = new CityModel("上海市", "@", "SH");
        draft.setSlectCity(city);
        assertMissing(draft, "您从哪儿出发");
        AddressModel from = new AddressModel(null, "人民广场", "上海市", null, null, 31.2304, 121.4737, null, "人民大道");
        draft.setFromAddress(from);
        assertMissing(draft, "您要去哪儿");
        draft.setToAddress(new AddressModel(null, "虹桥火车站", "上海市", null, null, 31.1945, 121.3205, null, "申贵路"));
        assertMissing(draft, "请选择用车时间");
        DateTime time = new DateTime(System.currentTimeMillis() + 3600000);
        draft.setOrderTime(time);
        assertTrue(draft.canGetCarType(true));

        Preferences.getInstance().setBind("u-token", "a-token");
        draft.setCarTypeIds("2");
        draft.setOrderType(Constant.BOOK_ORDER);
        // A booking order comes out with type 100 in the generated order.
        assertEquals(100, draft.generateOrderCreate().getOrderType());
        draft.setOrderType(Constant.DIRECT_ORDER); // the kept order stays a direct one for the tests after this
        // Built with true and kept; after cleaning, the call with false must return this same
        // object.
        OrderCreateModel sent = draft.getOrderCreateModel(true);
        assertEquals("u-token", sent.getPassengerToken());
        // The scheduled time is the draft time in milliseconds, and the coordinates are copied
        // exactly, hence the zero deltas.
        assertEquals(time.getTimeInMillis(), sent.getScheGetOnTime());
        assertEquals("上海市", sent.getScheEndAreaName());
        assertEquals(121.4737, sent.getScheStartLongitude(), 0);
        assertEquals(31.2304, sent.getScheStartLatitude(), 0);
        assertEquals(121.3205, sent.getScheEndLongitude(), 0);
        assertEquals(31.1945, sent.getScheEndLatitude(), 0);
        assertEquals("2", sent.getScheCarTypeIds());
        assertNull(sent.getDriverToken());

        CityModel located = new CityModel("北京市", "", "");
        AddressModel here = new AddressModel(null, "王府井金鼎商厦", "北京市", null, null, 39.9145, 116.4108, null, "王府井大街201号");
        draft.setLocationCity(located);
        draft.setLocationAddress(here);
        draft.cleanOrderInfo(); // leaving the booking screen
        // Cleaning keeps the sent order for a resend, empties the end, time and car type, and puts
        // the located place and city back as start and city.
        assertSame(sent, draft.getOrderCreateModel(false));
        assertNull(draft.getToAddress());
        assertNull(draft.getOrderTime());
        assertTrue(draft.isCarTypeNotGet());
        assertSame(here, draft.getFromAddress());
        assertSame(located, draft.getSlectCity());
        // The location is unset and the draft cleaned again so later tests start from an empty
        // draft.
        draft.setLocationCity(null);
        draft.setLocationAddress(null);
        draft.cleanOrderInfo();
        Preferences.getInstance().setBind(null, null);
    }

    /**
     * Each step must both refuse and show the tip for the part still missing.
     */
    private static void assertMissing(OrderCreateUtil draft, String tip) {
        assertFalse(draft.canGetCarType(true));
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }
}
