/*
 * Checks the order detail (bill) screen for orders brought to different states on the stub server.
 * order logs in a fresh random user, posts a direct order from a temporarily filled
 * OrderCreateUtil draft, then polls order and car state until the wanted stage. call turns each
 * asynchronous CommonRequest into a blocking reply. bill opens OrderDetailActivity for an id and
 * waits until its button has text or a toast appeared; the tests then compare the fields with the
 * server's own detail. setUp resets the server before each test.
 */
package com.welsavio.dzzc;

import static com.welsavio.TestSupport.server;
import static com.welsavio.TestSupport.texts;
import static com.welsavio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavio.TestSupport;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.BaseModel;
import com.welsavio.common.model.CarStateResultModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.OrderCreateReslutModel;
import com.welsavio.common.model.OrderDetailReslutModel;
import com.welsavio.common.model.OrderStateResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.dzzc.surface.MainActivity;
import com.welsavio.dzzc.surface.OrderDetailActivity;

import datetime.DateTime;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bill: driver, fees, call, and what each order state offers. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    @Before
    public void setUp() {
        server().reset();
    }

    /** Logs a new user in, places a direct order as the booking screen does, and polls it as the services do until state. */
    static int order(int state) {
        // The suffix runs from 10000000 to 99999998, giving an 11-digit number starting 139, so
        // each call logs in a new user.
        TestSupport.login("139" + (10000000 + new Random().nextInt(89999999)));
        // The draft is a shared singleton; its current values are saved here so they can be put
        // back after posting.
        OrderCreateUtil draft = OrderCreateUtil.getInstance();
        int type = draft.getOrderType();
        CityModel city = draft.getSlectCity();
        AddressModel from = draft.getFromAddress(), to = draft.getToAddress();
        DateTime time = draft.getOrderTime();
        // A fixed Shanghai trip from People's Square to the railway station, timed now.
        draft.setOrderType(0);
        draft.setSlectCity(new CityModel("上海市", "@", "SH"));
        draft.setFromAddress(new AddressModel(null, "人民广场", "上海市", null, null, 31.2304, 121.4737, null, "人民大道200号"));
        draft.setToAddress(new AddressModel(null, "上海火车站", "上海市", null, null, 31.2496, 121.4555, null, "秣陵路303号"));
        draft.setOrderTime(new DateTime());
        // getResult must be true, so a failed post fails the test here rather than during polling.
        assertTrue(call((ResponseListener<OrderCreateReslutModel> l) -> CommonRequest.postNewOrder(l, false)).getResult());
        draft.setOrderType(type); // the draft is the app's; leave it as it was
        draft.setSlectCity(city);
        draft.setFromAddress(from);
        draft.setToAddress(to);
        draft.setOrderTime(time);
        OrderStateResultModel dispatch = call(CommonRequest::getOrderState);
        // For a state of 50 or more, polls until the dispatch status reads 20; state 0 takes the
        // first reply as it is.
        while (state >= 50 && dispatch.getData().getStatus() != 20) {
            dispatch = call(CommonRequest::getOrderState);
        }
        // status starts at 50 so the car loop runs only when state is at least 100.
        int orderId = dispatch.getData().getOrderId(), status = 50;
        // Polls car state until it reaches the target capped at 200. For example, state 300 stops
        // at 200 and is then marked paid, while state 100 stops at the first status of 100 or
        // more.
        while (state >= 100 && status < Math.min(state, 200)) {
            status = call((ResponseListener<CarStateResultModel> l) -> CommonRequest.getCarState(l, orderId))
                    .getData().getStatus();
        }
        // Only 300 is marked paid on the server, and only after the car loop has reached 200.
        if (state == 300) {
            assertTrue(server().markPaid(orderId));
        }
        return orderId;
    }

    /** Makes one request through the app's CommonRequest and waits for its reply. */
    static <M extends BaseModel> M call(Consumer<ResponseListener<M>> request) {
        AtomicReference<M> reply = new AtomicReference<>();
        // Both the failure and the finish callbacks store the model, so a failed reply also ends
        // the wait and is returned for the caller to check.
        request.accept(new ResponseListener<M>() {
            @Override
            public void onFail(M model) {
                reply.set(model);
            }

            @Override
            public void onFinish(M model) {
                reply.set(model);
            }
        });
        // Blocks the test until either callback has run.
        waitFor("reply", () -> reply.get() != null);
        return reply.get();
    }

    /** Opens the bill as MainActivity and WebActivity do, and waits for the server's detail. */
    static ActivityController<OrderDetailActivity> bill(int orderId) {
        // The order id goes under the same extra key that OrderFlowTest uses when it opens the
        // bill.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("com.welsavio.dzzc.intent.orderId", orderId);
        // Toasts are reset so an old toast can't end the wait below early.
        ShadowToast.reset();
        ActivityController<OrderDetailActivity> bill = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        // The screen has loaded once the pay button gets any text, or has failed once a toast
        // appears, as with the missing order 99999.
        waitFor("bill", () -> button(bill.get()).getText().length() > 0 || ShadowToast.shownToastCount() > 0);
        return bill;
    }

    static TextView button(OrderDetailActivity bill) {
        return bill.findViewById(R.id.detail_pay_tvw);
    }

    static String text(OrderDetailActivity bill, int id) {
        return ((TextView) bill.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedOrderShowsDriverFeesAndCalls() {
        // 200 brings the order through the car stages to a finished, unpaid bill.
        int orderId = order(200);
        // The detail is fetched separately so every screen field is compared against the data the
        // server holds.
        OrderDetailReslutModel.InnerModel d = call((ResponseListener<OrderDetailReslutModel> l) -> CommonRequest.getOrderDetail(l, orderId)).getData();
        OrderDetailActivity bill = bill(orderId).get();

        assertEquals(d.getDriverName(), text(bill, R.id.detail_driver_name));
        assertEquals(d.getCarNo(), text(bill, R.id.detail_car_info));
        assertEquals(d.getDriverOrderCount() + "单", text(bill, R.id.detail_order_count));
        // Checks only that the first star is drawn full.
        ImageView firstStar = (ImageView) ((ViewGroup) bill.findViewById(R.id.five_star_layout)).getChildAt(0);
        assertEquals(R.drawable.star_full, shadowOf(firstStar.getDrawable()).getCreatedFromResId());
        // Amounts are compared at two decimals and distances at one; the long-distance line is
        // expected to show 0.0 km whatever the detail holds.
        assertEquals(String.format("%.2f", d.getSubTotalAmount()), text(bill, R.id.detail_total_cost));
        assertEquals(String.format("%.2f元", d.getBaseAmount()), text(bill, R.id.detail_start_fee_cost));
        assertEquals(String.format("%.2f元（%.1f公里）", d.getMilesAmount(), d.getTotalMiles()), text(bill, R.id.detail_drive_fee_cost));
        assertEquals(String.format("%.2f元（%.1f公里）", d.getExtraAmount(), 0.0), text(bill, R.id.detail_long_fee_cost));
        assertEquals(String.format("%.2f元（%.1f分钟）", d.getWaitAmount(), d.getWaitTime()), text(bill, R.id.detail_slow_fee_cost));
        assertEquals(String.format("%.2f元", d.getCouponAmount()), text(bill, R.id.detail_coupon_fee_cost));
        // Ensures this order has a coupon and still a positive total, so the coupon and pay lines
        // are actually tested.
        assertTrue(d.getCouponAmount() > 0 && d.getTotalAmount() > 0);
        assertEquals(String.format("%.2f元", d.getTotalAmount()), text(bill, R.id.detail_need_pay_cost));
        assertEquals(String.format("确认支付%.2f元", d.getTotalAmount()), button(bill).getText().toString());
        assertTrue(button(bill).isEnabled());
        assertEquals("评价", text(bill, R.id.title_bar_sub_tvw));

        bill.findViewById(R.id.detail_driver_call).performClick();
        Intent dial = shadowOf(bill).getNextStartedActivity();
        // The call button opens a tel: URI with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:" + d.getDriverMobile(), dial.getDataString());
    }

    @Test
    public void dispatchingOrderCancelsThenReadsCancelled() {
        // State 0 skips both polling loops, so the order is still being dispatched.
        int orderId = order(0);
        OrderDetailActivity bill = bill(orderId).get();
        assertEquals("取消行程", button(bill).getText().toString());
        button(bill).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要取消本次行程吗？"));
        confirm.findViewById(R.id.btnSubmit).performClick();
        // The cancel goes through the server asynchronously, so the button text is polled.
        waitFor("cancelled", () -> button(bill).getText().toString().equals("订单已取消"));
        assertFalse(button(bill).isEnabled());
        bill.onBackPressed();
        // Going back after a cancel must leave RESULT_OK as the screen's result.
        assertEquals(OrderDetailActivity.RESULT_OK, shadowOf(bill).getResultCode());

        // A newly opened bill reads the cancelled state from the server and shows no sub-title
        // action.
        OrderDetailActivity again = bill(orderId).get();
        assertEquals("订单已取消", button(again).getText().toString());
        assertEquals("", text(again, R.id.title_bar_sub_tvw));
    }

    @Test
    public void runningOrderOffersResume() {
        // 100 stops as soon as the car reports 100 or more, so the trip is still running.
        int orderId = order(100);
        OrderDetailActivity bill = bill(orderId).get();
        assertEquals("恢复行程", button(bill).getText().toString());
        button(bill).performClick();
        // Resume starts MainActivity with an action extra and finishes the bill.
        Intent resume = shadowOf(bill).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("resumeOrder", resume.getStringExtra("com.welsavio.dzzc.intent.mainActivityAction"));
        assertTrue(bill.isFinishing());
    }

    @Test
    public void paidOrderCompleteAndFailedLoadShowsServerMessage() {
        // 300 gives a finished order that is also marked paid.
        OrderDetailActivity paid = bill(order(300)).get();
        assertEquals("订单已完成", button(paid).getText().toString());
        assertFalse(button(paid).isEnabled());

        // 99999 is an id the stub doesn't hold; the bill then shows the server's message as a
        // toast and keeps the button disabled.
        OrderDetailActivity missing = bill(99999).get();
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(button(missing).isEnabled());
    }
}
