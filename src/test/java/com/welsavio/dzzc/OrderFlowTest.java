/*
 * Follows a direct order through MainActivity on the stub server: waiting for a driver, the no-car
 * resend, the car's approach and the trip to the bill, driver and passenger cancels, and resuming
 * an open order after a restart. The device position comes from the "location" system property.
 * setUp sets it near the station and tearDown puts it back to the square, so later tests start
 * from the square. Flow does the shared driving: it books through BookingActivity, returns the
 * next started intent and polls conditions with until. title, bubble and markers read the title
 * bar, the map's info bubble and the map markers.
 */
package com.welsavio.dzzc;

import static com.welsavio.TestSupport.server;
import static com.welsavio.TestSupport.texts;
import static com.welsavio.dzzc.Flow.bubble;
import static com.welsavio.dzzc.Flow.markers;
import static com.welsavio.dzzc.Flow.open;
import static com.welsavio.dzzc.Flow.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Marker;
import com.welsavio.TestSupport;
import com.welsavio.common.model.OrderStateResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.dzzc.surface.BookingActivity;
import com.welsavio.dzzc.surface.MainActivity;
import com.welsavio.dzzc.surface.OrderDetailActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A direct order from the main screen: waiting, no car and resend, the car followed to the bill, cancels, resume. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    /** Two positions: near the railway station (the nearest car is some way off), and People's Square. */
    private static final String STATION = "31.2491,121.4553", SQUARE = "31.2304,121.4737";

    /**
     * Rebuilt for each test; restartApp replaces mainController, main and map together, so all
     * three always refer to the same live screen.
     */
    private Flow flow;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ViewGroup map;

    @Before
    public void setUp() {
        server().reset();
        // Set before the app starts so the first fix is near the station.
        System.setProperty("location", STATION);
        flow = new Flow();
    }

    @After
    public void tearDown() {
        // Stops the helper first, then puts the location back to the square for whatever runs
        // next.
        flow.stop();
        System.setProperty("location", SQUARE);
    }

    private void startApp() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        map = main.findViewById(R.id.main_bmap_view);
    }

    /** Direct order to the first place found for the keyword, confirmed; the main screen waits for a car. */
    private void order(String keyword) {
        BookingActivity booking = flow.directBooking(main, keyword);
        booking.findViewById(R.id.confirm).performClick();
        // Hands the intent the booking screen started to the running MainActivity, rather than
        // building a new one.
        mainController.newIntent(flow.next(booking));
        assertEquals("等待司机应答\n取消订单\n", title(main));
        // The pattern needs 已等待 followed by a line of digits and 秒, so the wait ends only once the
        // first tick is drawn.
        flow.until("the waiting counter", () -> texts(bubble(map)).matches("(?s).*已等待\\n\\d+秒.*"));
    }

    /**
     * Fetches the logged-in user's current order. Only onFinish is overridden, so a failed request
     * never sets the reply or ends the wait.
     */
    private static OrderStateResultModel.InnerModel openOrder() {
        AtomicReference<OrderStateResultModel> reply = new AtomicReference<>();
        CommonRequest.getOrderState(new ResponseListener<OrderStateResultModel>() {
            @Override
            public void onFinish(OrderStateResultModel model) {
                reply.set(model);
            }
        });
        TestSupport.waitFor("the order", () -> reply.get() != null);
        return reply.get().getData();
    }

    @Test
    public void directOrderWaitsResendsWhenNoCarThenFollowsTheCarToTheBill() {
        TestSupport.login("13800000001");
        // With no car the order goes unanswered until the resend prompt below.
        server().setNoCar(true);
        startApp();
        flow.located(main);

        BookingActivity booking = flow.directBooking(main, "外滩");
        assertEquals("立即用车\n", title(booking));
        // A direct order is timed ten minutes ahead; one minute of leeway covers the time spent
        // getting here.
        long in10 = System.currentTimeMillis() + 10 * 60000;
        assertTrue(Math.abs(OrderCreateUtil.getInstance().getOrderTime().getTimeInMillis() - in10) < 60000);
        assertFalse(booking.findViewById(R.id.booking_layout_time_picked).isClickable());
        assertTrue(texts(booking.findViewById(R.id.bookingLayout)).contains("上海火车站南广场\n外滩观景平台\n"));
        booking.findViewById(R.id.confirm).performClick();
        mainController.newIntent(flow.next(booking));
        assertEquals("等待司机应答\n取消订单\n", title(main));
        flow.until("the server's message", () -> texts(bubble(map)).matches("(?s).*已通知附近\\d+位司机，请耐心等待\\n已等待\\n\\d+秒\\n"));

        flow.until("no car", () -> texts(bubble(map)).equals("暂无司机应答，点击重新叫车\n"));
        // Cars are enabled again before the resend so the second request can be accepted.
        server().setNoCar(false);
        bubble(map).findViewById(R.id.two_textview_hint_tvw).performClick();
        flow.until("waiting again", () -> texts(bubble(map)).contains("已等待"));

        flow.until("the car accepted", () -> title(main).equals("等待司机到达\n取消订单\n"));
        assertTrue(main.findViewById(R.id.refresh_my_location_ibt).getTop() > map.getTop()); // not over the title bar
        OrderStateResultModel.InnerModel order = openOrder();
        View drawer = main.findViewById(R.id.driver_slidingdrawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertTrue(texts(drawer).contains(order.getDriverName() + "\n" + order.getCarNo() + "\n" + order.getOrderCount() + "单\n"));
        ViewGroup stars = drawer.findViewById(R.id.five_star_layout);
        // The star at index rate minus one must be full; for example a rate of 4.5 truncates to 4
        // and checks index 3.
        assertEquals(R.drawable.star_full, shadowOf(((ImageView) stars.getChildAt((int) order.getRate() - 1)).getDrawable()).getCreatedFromResId());
        drawer.findViewById(R.id.slidingdrawer_call_driver).performClick();
        assertEquals("tel:" + order.getDriverMobile(), shadowOf(main).getNextStartedActivity().getDataString());
        flow.until("distance and minutes", () -> texts(bubble(map)).matches("(?s)距离\\(公里\\)\\n\\d+\\.\\d\\d\\n预计到达\\(分钟\\)\\n\\d+\\.\\d\\d\\n"));
        flow.until("the car arriving", () -> texts(bubble(map)).matches("司机(即将|已)到达\\n"));

        flow.until("on board", () -> title(main).equals("行程中\n"));
        flow.until("the fare so far", () -> texts(bubble(map)).matches("(?s).*当前费用 \\n[1-9]\\d*\\n\\.\\n\\d\\n元\\n"));
        // When the trip ends the next started screen is the bill for the same order, and the main
        // screen falls back to its empty title and bottom bar.
        Intent bill = flow.next(main);
        assertEquals(OrderDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(order.getOrderId(), bill.getIntExtra("com.welsavio.dzzc.intent.orderId", 0));
        assertEquals("", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar_layout).getVisibility());
    }

    @Test
    public void driverCancelThenASecondOrderWaitsAgainIsCancelledAndThePositionFollowsLaterFixes() {
        TestSupport.login("13800000002");
        startApp();
        flow.located(main);
        order("外滩");
        flow.until("the car accepted", () -> title(main).equals("等待司机到达\n取消订单\n"));
        // The stub cancels on the driver's side; the app only learns of it from the server, hence
        // the wait for the toast.
        assertTrue(server().driverCancel(openOrder().getOrderId()));
        flow.until("the driver's cancel", () -> "订单已被取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar_layout).getVisibility());

        order("徐家汇");
        // While waiting, exactly one own marker is drawn and no car markers.
        List<Marker> own = markers(map, true);
        assertEquals(1, own.size());
        assertTrue(markers(map, false).isEmpty());
        main.findViewById(R.id.title_bar_sub_tvw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out, so its width is real when compared below.
        TestSupport.idle(20); // laid out
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要取消本次行程吗？"));
        // 300 times density turns 300 dp into pixels; at density 1.5 the dialog must be at least
        // 450 px wide.
        assertTrue(confirm.getWindow().getDecorView().getWidth() >= 300 * main.getResources().getDisplayMetrics().density);
        confirm.findViewById(R.id.btnSubmit).performClick();
        flow.until("cancelled", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar_layout).getVisibility());
        assertEquals(0, openOrder().getStatus());
        assertFalse(markers(map, false).isEmpty()); // the cars nearby drawn again

        System.setProperty("location", SQUARE);
        // After the property changes, asking the private location client for a fix moves the map:
        // one own marker at the square's latitude and the square's address in the bubble.
        ReflectionHelpers.<LocationClient>getField(main, "mainLocationClient").requestLocation(); // the device's next fix
        flow.until("the position at the second fix", () -> markers(map, true).size() == 1
                && markers(map, true).get(0).getPosition().latitude == 31.2304 && texts(bubble(map)).contains("人民广场地铁站3号口"));
    }

    /** The dialog shown last, once it holds the text. */
    private Dialog dialog(String text) {
        // Checking isShowing skips a dialog that was shown earlier and has already been dismissed.
        flow.until("the dialog " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private void restartApp() {
        // The old controller goes through pause, stop and destroy before a new MainActivity is
        // built.
        mainController.pause().stop().destroy();
        startApp();
    }

    @Test
    public void unfinishedOrderResumesAtStartToWaitingOrToTheCarAndFromTheBill() {
        TestSupport.login("13800000003");
        startApp();
        flow.located(main);
        order("外滩");

        // First restart while still waiting: accepting the prompt returns straight to the waiting
        // title and counter.
        restartApp();
        dialog("您有未完成的行程，是否恢复？").findViewById(R.id.btnSubmit).performClick();
        TestSupport.idle(0);
        assertEquals("等待司机应答\n取消订单\n", title(main));
        assertTrue(texts(bubble(map)).contains("已等待"));
        flow.until("the car accepted", () -> title(main).equals("等待司机到达\n取消订单\n"));

        // Second restart after a car accepted: a progress dialog shows while the order is
        // restored, and the driver drawer is shown once that dialog closes.
        restartApp();
        dialog("您有未完成的行程，是否恢复？").findViewById(R.id.btnSubmit).performClick();
        TestSupport.idle(0);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在恢复行程..."));
        flow.until("following the car", () -> title(main).equals("等待司机到达\n取消订单\n")
                && main.findViewById(R.id.driver_slidingdrawer).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());

        // Third restart declines the prompt; the order stays open, and the bill's resume button
        // must bring the main screen back to following the car.
        restartApp();
        dialog("您有未完成的行程，是否恢复？").findViewById(R.id.btnCancel).performClick();
        assertEquals("", title(main));
        OrderDetailActivity bill = open(OrderDetailActivity.class, new Intent(main, OrderDetailActivity.class)
                .putExtra("com.welsavio.dzzc.intent.orderId", openOrder().getOrderId()));
        flow.until("the bill's resume button", () -> texts(bill.findViewById(R.id.detail_pay_tvw)).equals("恢复行程\n"));
        bill.findViewById(R.id.detail_pay_tvw).performClick();
        mainController.newIntent(flow.next(bill));
        // By then the trip may already have started, so either title is accepted.
        flow.until("following the car", () -> title(main).matches("(等待司机到达\n取消订单|行程中)\n")
                && main.findViewById(R.id.driver_slidingdrawer).getVisibility() == View.VISIBLE);
    }
}
