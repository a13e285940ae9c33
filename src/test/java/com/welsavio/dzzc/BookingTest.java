/*
 * Drives booking end to end under Robolectric. MainActivity opens BookingActivity, and each picker
 * (city, start, end, car type page) is opened from the intent BookingActivity started, acted on,
 * then has its result fed back by forResult as the system would. Flow supplies the located
 * position and the next started intent, and polls until a condition holds. The first test books a
 * car and then sees a second order refused while the first is running. The second covers the login
 * guard, the city list's one-day keeping and address search with no result and with no network.
 */
package com.welsavio.dzzc;

import static com.welsavio.TestSupport.server;
import static com.welsavio.TestSupport.texts;
import static com.welsavio.dzzc.Flow.open;
import static com.welsavio.dzzc.Flow.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.gson.GsonHelper;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.transport.CityListHelper;
import com.welsavio.common.ui.citypicker.SortAdapter;
import com.welsavio.common.ui.webview.WebViewModel;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.dzzc.surface.AddressActivity;
import com.welsavio.dzzc.surface.BookingActivity;
import com.welsavio.dzzc.surface.CityPickerActivity;
import com.welsavio.dzzc.surface.LoginActivity;
import com.welsavio.dzzc.surface.MainActivity;
import com.welsavio.dzzc.surface.WebActivity;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import datetime.DateTime;

/** Booking from the main screen: city, places, time, price, car type, confirm, and the booked car; the screen's guards. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private Flow flow;
    /**
     * Kept so the intent the confirm button starts can be delivered to this same MainActivity
     * through newIntent.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        server().reset();
        flow = new Flow();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private BookingActivity booking() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The location is set before the book button is pressed, so the booking screen opens with
        // the located city and start.
        flow.located(main);
        main.findViewById(R.id.bottom_bar_book_btn).performClick();
        return open(BookingActivity.class, flow.next(main));
    }

    /** Opens the screen the booking screen asks for, lets the test act on it, then hands its result back. */
    private <A extends Activity> void forResult(BookingActivity booking, int button, Class<A> screen, Consumer<A> act) {
        booking.findViewById(button).performClick();
        Intent request = flow.next(booking);
        A opened = open(screen, request);
        act.accept(opened);
        assertTrue(opened.isFinishing());
        // receiveResult finds the request code from the started intent, so the very intent that
        // opened the screen is passed back with its result code and data.
        shadowOf(booking).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private static String fields(BookingActivity booking) {
        return texts(booking.findViewById(R.id.bookingLayout));
    }

    /** Sets the time picker to now plus the minutes and confirms; the time set. */
    private static Calendar pickTime(PopupWindow picker, int minutesAhead) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesAhead);
        // The first wheel is today (0) or tomorrow (1), chosen by comparing day of year with now;
        // the second is the hour and the third the minute, so a time past midnight lands on
        // tomorrow.
        ViewGroup wheels = picker.getContentView().findViewById(R.id.time_picker_the_picker);
        ((NumberPicker) wheels.getChildAt(0)).setValue(at.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 0 : 1);
        ((NumberPicker) wheels.getChildAt(1)).setValue(at.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) wheels.getChildAt(2)).setValue(at.get(Calendar.MINUTE));
        picker.getContentView().findViewById(R.id.time_picker_btn_confirm).performClick();
        return at;
    }

    /** The city list as saved that many hours ago, and none in memory (a later start of the app). */
    private static void keepCities(int hoursAgo, CityModel... cities) {
        // Set by reflection because this test sits outside CityListHelper's package; clearing it
        // makes the next request read the saved config.
        ReflectionHelpers.setStaticField(CityListHelper.class, "cityList", null);
        Preferences.getInstance().saveCityListConfig(GsonHelper.getTypedGsonBuilder().create().toJson(
                new CityListHelper.CityListConfig(new DateTime(System.currentTimeMillis() - hoursAgo * 3600000L), Arrays.asList(cities))));
    }

    /** The page at the url, fetched as a web view would (the url encoded). */
    static String page(String url) {
        try {
            URL raw = new URL(url);
            // The multi-argument URI constructor quotes characters such as the place names in path
            // and query, and toASCIIString percent-encodes them before the URL is opened.
            URI encoded = new URI(raw.getProtocol(), null, raw.getHost(), raw.getPort(), raw.getPath(), raw.getQuery(), null);
            try (InputStream in = new URL(encoded.toASCIIString()).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The car type page the price opens. */
    private String carTypeUrl(BookingActivity booking) {
        booking.findViewById(R.id.booking_txt_price).performClick();
        // The car type page's address travels in the intent as a serialized WebViewModel under
        // this key.
        return ((WebViewModel) flow.next(booking).getSerializableExtra("com.welsavio.common.ui.webview.WebViewModel")).url;
    }

    @Test
    public void bookingWithCityPlacesTimeAndCarTypeIsPlacedAndBookedThenASecondOrderIsRefused() {
        TestSupport.login("13800000011");
        BookingActivity booking = booking();
        assertEquals("预约用车\n", title(booking));
        String located = OrderCreateUtil.getInstance().getLocationAddress().getName();
        // Only the fields up to the end prompt are compared; those after it vary with time and
        // price.
        assertEquals("上海市\n" + located + "\n您要去哪儿\n", fields(booking).substring(0, fields(booking).indexOf("您要去哪儿\n") + 6));

        forResult(booking, R.id.booking_btn_city_picker, CityPickerActivity.class, picker -> {
            ListView hot = picker.findViewById(R.id.hot_city_list), all = picker.findViewById(R.id.all_city_list);
            flow.until("the cities", () -> all.getAdapter() != null);
            assertEquals("上海市\n", texts(picker.findViewById(R.id.city_picker_current_city)));
            assertEquals(16, all.getCount());
            assertTrue(texts(hot).startsWith("热门城市\n上海市\n北京市\n杭州市\n"));
            EditText filter = picker.findViewById(R.id.city_filter_edit);
            // A filter hides the hot list and leaves only matching cities, each under its group
            // letter, with @ as the first group.
            filter.setText("州");
            // Gives the filter time to apply before the list is read.
            TestSupport.idle(100);
            assertEquals("@\n杭州市\nG\n广州市\nS\n苏州市\n", texts(all));
            assertEquals(View.GONE, hot.getVisibility());
            picker.findViewById(R.id.city_filter_clear).performClick();
            TestSupport.idle(100);
            assertEquals("@\n上海市\n北京市\n杭州市\n深圳市\nC\n成都市\n重庆市\n长沙市\nD\n大连市\nG\n广州市\nN\n南京市\nQ\n青岛市\n"
                    + "S\n苏州市\nT\n天津市\nW\n武汉市\nX\n西安市\n厦门市\n", texts(all));
            View letters = picker.findViewById(R.id.city_filter_sidrbar);
            ScrollView scroll = picker.findViewById(R.id.city_scroll_view);
            // 27 rows: the star, then A to Z. 'G' - 'A' + 1.5 is 7.5 rows, the middle of row 7,
            // which is G once the star's row is counted.
            float row = letters.getHeight() / 27f; // the star's row, then A to Z, as drawn
            letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row * ('G' - 'A' + 1.5f), 0));
            int position = ((SortAdapter) all.getAdapter()).getPositionForSection('G');
            assertEquals("G\n广州市\n", texts(all.getChildAt(position)));
            // Touching a letter scrolls the outer ScrollView so that letter's header row sits at
            // its top.
            assertEquals(all.getTop() + all.getChildAt(position).getTop(), scroll.getScrollY());
            letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
            // Half a row down is the middle of the star's row, which scrolls back to the hot list.
            letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row / 2, 0));
            assertEquals(hot.getTop(), scroll.getScrollY());
            // Latin input also filters: hang leaves a single row, ending with the expected city.
            filter.setText("hang");
            TestSupport.idle(100);
            assertEquals(1, all.getCount());
            assertTrue(texts(all).endsWith("杭州市\n"));
            shadowOf(all).performItemClick(0);
        });
        assertEquals("杭州市\n您从哪儿出发\n您要去哪儿\n", fields(booking).substring(0, fields(booking).indexOf("您要去哪儿\n") + 6));

        // The start and end are chosen on the address screen with these two searches.
        forResult(booking, R.id.booking_btn_start_address_picker, AddressActivity.class, address -> flow.pick(address, "广场"));
        forResult(booking, R.id.booking_btn_end_address_picker, AddressActivity.class, address -> flow.pick(address, "西溪"));
        assertTrue(fields(booking).startsWith("杭州市\n武林广场商厦\n西溪湿地东门\n"));

        booking.findViewById(R.id.booking_btn_show_time_picker).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Five minutes ahead is not accepted: the picker stays open.
        pickTime(picker, 5);
        assertTrue(picker.isShowing());
        assertEquals(View.VISIBLE, booking.findViewById(R.id.booking_btn_show_time_picker).getVisibility());
        // Two hours ahead is accepted and closes the picker; the fields then show its hour and
        // minute.
        Calendar at = pickTime(picker, 120);
        assertFalse(picker.isShowing());
        TestSupport.idle(0);
        assertTrue(fields(booking).contains(String.format("%02d:%02d\n", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))));
        flow.until("the price", () -> texts(booking.findViewById(R.id.booking_txt_price)).matches("约\\d+\\.\\d\\d元\n"));

        forResult(booking, R.id.booking_txt_price, WebActivity.class, web -> {
            WebView page = web.findViewById(R.id.webView);
            String url = Uri.decode(shadowOf(page).getLastLoadedUrl());
            // The loaded URL must carry the city, both full addresses and a trip distance above
            // 7000.
            Matcher miles = Pattern.compile("areaName=杭州市&.*&startAddress=武林广场商厦体育场路230号&endAddress=西溪湿地东门天目山路518号&scheMiles=(\\d+)").matcher(url);
            assertTrue(url, miles.find());
            assertTrue(Integer.parseInt(miles.group(1)) > 7000);
            // The page is fetched directly and its dztraffic link with value=1 is handed to the
            // web view client, with &amp; turned back into &, as a tap would.
            Matcher link = Pattern.compile("href=\"(dztraffic://[^\"]*value=1&amp;[^\"]*)\"").matcher(page(url));
            assertTrue(link.find());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
        });
        // The chosen car type's name now stands before the price.
        assertTrue(texts(booking.findViewById(R.id.booking_txt_price)).matches("舒适型 约\\d+\\.\\d\\d元\n"));

        booking.findViewById(R.id.confirm).performClick();
        // Confirm starts the main screen; delivering that intent to the existing MainActivity
        // shows the waiting state.
        mainController.newIntent(flow.next(booking));
        assertEquals("等待司机应答\n取消订单\n", title(main));
        // Once a driver takes the booking, main shows the taken dialog and returns to its bottom
        // bar with no title.
        flow.until("the booked dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的预约订单已被司机接单"));
        assertEquals("", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar_layout).getVisibility());

        // Direct booking opens with the located city and start, not the ones just booked.
        BookingActivity second = flow.directBooking(main, "外滩"); // 立即用车: the located city and start, not the booking's
        assertTrue(fields(second).startsWith("上海市\n" + located + "\n外滩观景平台\n"));
        // The end is picked again and confirm is pressed before its price arrives; the car type
        // URL must still be the same, so the distance is unchanged.
        String carTypes = carTypeUrl(second); // the end picked again, confirm pressed before its price: the same distance
        forResult(second, R.id.booking_btn_end_address_picker, AddressActivity.class, address -> flow.pick(address, "外滩"));
        second.findViewById(R.id.confirm).performClick();
        flow.until("the price again", () -> texts(second.findViewById(R.id.booking_txt_price)).contains("元"));
        assertEquals(carTypes, carTypeUrl(second));
        second.findViewById(R.id.confirm).performClick();
        // With the first order still running, the second is refused by toast and the booking
        // screen stays open.
        flow.until("the refusal", () -> "您有正在进行的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void confirmAsksForLoginAndTheMissingPlaceCitiesAreKeptADayAndAddressSearchShowsNoResultAndNetworkError() {
        // Empty tokens count as logged out, so confirm opens the login screen instead of checking
        // the fields.
        Preferences.getInstance().setBind("", "");
        BookingActivity booking = booking();
        booking.findViewById(R.id.confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
        TestSupport.login("13800000012");
        booking.findViewById(R.id.confirm).performClick();
        // Once logged in, confirm checks the draft and names the missing end.
        assertEquals("您要去哪儿", ShadowToast.getTextOfLatestToast());

        // 23 hours old: the picker shows the saved one-city list.
        keepCities(23, new CityModel("测试市", "C", "CS"));
        forResult(booking, R.id.booking_btn_city_picker, CityPickerActivity.class, picker -> {
            ListView all = picker.findViewById(R.id.all_city_list);
            flow.until("the cities", () -> all.getAdapter() != null);
            assertEquals("C\n测试市\n", texts(all));
            picker.onBackPressed();
        });
        // 25 hours old: the picker waits for the server's 16 cities instead.
        keepCities(25, new CityModel("测试市", "C", "CS"));
        forResult(booking, R.id.booking_btn_city_picker, CityPickerActivity.class, picker -> {
            ListView all = picker.findViewById(R.id.all_city_list);
            flow.until("the cities from the server", () -> all.getAdapter() != null);
            assertEquals(16, all.getCount());
            picker.onBackPressed();
        });

        booking.findViewById(R.id.booking_btn_end_address_picker).performClick();
        AddressActivity address = open(AddressActivity.class, flow.next(booking));
        ListView places = address.findViewById(R.id.suggest_list_view);
        // Before any input the list shows places near the located start.
        flow.until("the places nearby", () -> places.getVisibility() == View.VISIBLE && places.getCount() > 0);
        EditText input = address.findViewById(R.id.input_search_box);
        input.setText("无此地点");
        flow.until("no result", () -> address.findViewById(R.id.suggest_fail_tvw).getVisibility() == View.VISIBLE);
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = net.getActiveNetworkInfo();
        // With no active network, typing shows the resend text and hides the list; once the
        // network is back, tapping resend must bring the places back.
        shadowOf(net).setActiveNetworkInfo(null);
        input.setText("广场");
        View resend = address.findViewById(R.id.suggest_resend_tvw);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.GONE, places.getVisibility());
        shadowOf(net).setActiveNetworkInfo(connected);
        resend.performClick();
        flow.until("places after resend", () -> places.getVisibility() == View.VISIBLE && texts(places).contains("人民广场地铁站3号口"));
    }
}
