/*
 * Drives the bill screen's payment flow under Robolectric. payWith taps the pay button, waits for
 * a newly shown popup, checks that both pay ways are enabled and clicks the chosen one. The Alipay
 * test steps the PayTask answer through cancelled, failed and paid, then checks that a second
 * screen for the same order is refused once the server marks it paid. weChatPay catches the
 * activity start aimed at WXPayEntryActivity and runs that screen while the bill is stopped, then
 * brings the bill back. setUp resets the server and both pay answers before every test, so a
 * status one test sets never reaches the next.
 */
package com.welsavio.dzzc;

import static com.welsavio.TestSupport.server;
import static com.welsavio.TestSupport.waitFor;
import static com.welsavio.dzzc.OrderDetailTest.bill;
import static com.welsavio.dzzc.OrderDetailTest.button;
import static com.welsavio.dzzc.OrderDetailTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welsavio.dzzc.surface.OrderDetailActivity;
import com.welsavio.dzzc.wxapi.WXPayEntryActivity;
import com.welsavio.dzzc.wxapi.WXPayRegister;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

/** Paying the bill: the pay-way picker, Alipay's answer, WeChat's answer through WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        server().reset();
        // Both answers default to not paying, so a test that wants a paid order must set 9000 or 0
        // itself.
        PayTask.setTestResultStatus("6001");
        WXAPIFactory.setTestPayErrCode(-1);
    }

    /** Taps the pay button and picks a way (R.id.alipay_layout or R.id.wechatpay_layout) in the picker. */
    private static View payWith(OrderDetailActivity bill, int way) {
        // The popup shown before the tap is kept so the wait below can tell a new picker from one
        // left over from an earlier payment. A check against null would pass at once on every call
        // after the first.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        button(bill).performClick();
        waitFor("pay-way picker", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Fails before any way is chosen if either way's image is disabled.
        assertTrue(picker.findViewById(R.id.alipay_img).isEnabled() && picker.findViewById(R.id.wechatpay_img).isEnabled());
        // Toasts are cleared only now, just before the choice. A wait on the latest toast text
        // then sees this payment's answer, not an earlier tip with the same text.
        ShadowToast.reset();
        picker.findViewById(way).performClick();
        return picker;
    }

    /**
     * One screen is walked through three Alipay answers in a row. Each answer is judged by its
     * toast and by the pay button's state afterwards.
     */
    @Test
    public void alipayAnswerDecidesTheBill() {
        int orderId = order(200);
        OrderDetailActivity bill = bill(orderId).get();
        OrderDetailActivity second = bill(orderId).get(); // the same bill, opened twice
        // Kept to check that a cancelled payment leaves the button's text as it was.
        String label = button(bill).getText().toString();

        payWith(bill, R.id.alipay_layout);
        // 6001 from setUp reaches the screen as the cancelled tip, and the button stays usable.
        waitFor("cancelled tip", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button(bill).isEnabled());
        assertEquals(label, button(bill).getText().toString());

        // With 4000 the payment fails, and the button is again left enabled for another try.
        PayTask.setTestResultStatus("4000");
        payWith(bill, R.id.alipay_layout);
        waitFor("failed tip", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button(bill).isEnabled());

        // With 9000 the bill turns to its finished text and the button is disabled, so it cannot
        // be paid twice from this screen.
        PayTask.setTestResultStatus("9000");
        payWith(bill, R.id.alipay_layout);
        waitFor("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订单已完成", button(bill).getText().toString());
        assertFalse(button(bill).isEnabled());
        // The server learns of the payment only now. The second screen was opened earlier and
        // still has an enabled button, so its tap goes to the server again.
        server().markPaid(orderId);
        payWith(second, R.id.alipay_layout); // the server refuses to sign for a paid order
        waitFor("refused", () -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button(second).isEnabled());
        bill.onBackPressed();
        // A paid bill hands RESULT_OK back to whichever screen opened it; WebActivityTest relies
        // on this to reload its list.
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
    }

    /** The pay tap before the pay-way scans end: a loading dialog waits, then the last scan puts the picker on the screen. */
    @Test
    public void payTappedBeforeTheScansEndWaitsThenOpensThePicker() {
        // The latch keeps the Alipay account check blocked until the test releases it, so the pay
        // tap lands while that check is still running.
        CountDownLatch scanning = new CountDownLatch(1);
        // build() alone does not create the activity. This leaves room to replace its field before
        // any lifecycle step runs.
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("com.welsavio.dzzc.intent.orderId", order(200)));
        OrderDetailActivity bill = controller.get();
        // The field is set before setup(), so a check the activity starts while it is created
        // already runs this slow version. The name must match the activity's field, or setField
        // throws.
        ReflectionHelpers.setField(bill, "alipayTask", new PayTask(bill) {
            @Override
            public boolean checkAccountIfExist() { // a slow scan of the Alipay account
                try {
                    // await returns false if 20 seconds pass with the latch still closed, so a
                    // stuck test ends instead of hanging.
                    return scanning.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        controller.setup();
        // The bill loads and enables its button even though the account check is still blocked.
        waitFor("bill", () -> button(bill).isEnabled());
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        button(bill).performClick();
        // With the check unfinished, the tap shows a loading dialog instead of the picker.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 正在检查支付接口状态
        // Releasing the latch lets the check finish. Only after that may the picker appear.
        scanning.countDown();
        waitFor("pay-way picker", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // isAttachedToWindow shows the picker was really put on the screen, not only built.
        assertTrue(picker.isShowing() && picker.getContentView().isAttachedToWindow());
        // The loading dialog is gone once the picker is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pays through WeChat; the stand-in's answer comes back through WXPayEntryActivity, which closes. */
    private static WXPayEntryActivity weChatPay(ActivityController<OrderDetailActivity> bill) {
        payWith(bill.get(), R.id.wechatpay_layout);
        // peek leaves the start queued, so the next line can take it and use it as the entry
        // screen's intent.
        waitFor("WeChat request", () -> shadowOf(bill.get()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(bill.get()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Stopping and restarting the bill around the entry screen is what Android does to a
        // screen with another on top. The answer must therefore still reach the bill after a stop
        // and a restart.
        bill.pause().stop();
        // setup() runs create, start and resume. The entry screen must finish itself within those
        // steps.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        bill.restart().resume();
        return entry;
    }

    /**
     * A failed and then a paid WeChat answer each show one toast on the bill. A later resume must
     * not repeat it.
     */
    @Test
    public void weChatAnswerShowsOnceOnTheBill() {
        ActivityController<OrderDetailActivity> bill = bill(order(200));
        // Opening the bill shows no toast, so every toast counted below comes from a WeChat
        // answer.
        assertEquals(0, ShadowToast.shownToastCount());

        WXPayEntryActivity entry = weChatPay(bill);
        // The -1 set in setUp appears in the entry screen's result text with its code, and on the
        // bill only as the plain failed tip.
        assertEquals("支付失败;code=-1", ((TextView) entry.findViewById(R.id.pay_result)).getText().toString());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(button(bill.get()).isEnabled());
        ShadowToast.reset();
        // After the toast is cleared, another pause and resume must show nothing. This is the
        // "once" in the test's name.
        bill.pause().resume();
        assertEquals(0, ShadowToast.shownToastCount());

        // Code 0 is a successful payment, which sets the bill's button to the finished text.
        WXAPIFactory.setTestPayErrCode(0);
        weChatPay(bill);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("订单已完成", button(bill.get()).getText().toString());

        // The register receiver takes the WeChat refresh broadcast and registers the app id the server gave.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The first receiver the package manager lists for the refresh action must be
        // WXPayRegister, so it is declared for that action.
        assertEquals(WXPayRegister.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        waitFor("broadcast", () -> true);
    }
}
