/*
 * Runs the rating flow from an order's bill screen. rate() taps the bill's title-bar entry, checks
 * that EvaluateActivity is the screen started, and builds that screen from the started intent. The
 * first test sets stars and text, submits, and reads the order back from the server. It then hands
 * the result to the bill and checks that the entry is gone. The second test submits without stars
 * and expects a refusal that keeps the screen open.
 */
package com.welsavio.dzzc;

import static com.welsavio.TestSupport.server;
import static com.welsavio.TestSupport.texts;
import static com.welsavio.TestSupport.waitFor;
import static com.welsavio.dzzc.OrderDetailTest.bill;
import static com.welsavio.dzzc.OrderDetailTest.call;
import static com.welsavio.dzzc.OrderDetailTest.order;
import static com.welsavio.dzzc.OrderDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsavio.common.model.OrderDetailReslutModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.dzzc.surface.EvaluateActivity;
import com.welsavio.dzzc.surface.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rating the driver from the bill's rate entry. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

    @Before
    public void setUp() {
        // Resetting the server before each test keeps orders and ratings from earlier tests out of
        // this test's reads.
        server().reset();
    }

    /** Taps the bill's rate entry and opens the rating screen it asks for. */
    private static EvaluateActivity rate(OrderDetailActivity bill) {
        // The entry must still show its rating label; after the result comes back the first test
        // expects an empty text here.
        assertEquals("评价", text(bill, R.id.title_bar_sub_tvw));
        bill.findViewById(R.id.title_bar_sub_tvw).performClick();
        Intent intent = shadowOf(bill).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
    }

    @Test
    public void ratingIsStoredAndTheEntryGoes() {
        int orderId = order(200);
        OrderDetailActivity bill = bill(orderId).get();
        EvaluateActivity rating = rate(bill);
        // The rating screen must show the same driver name as the bill, whatever that name is.
        assertTrue(texts(rating.getWindow().getDecorView()).contains(text(bill, R.id.detail_driver_name)));
        TextView describe = rating.findViewById(R.id.star_describe_tvw);
        assertEquals("很不满意", describe.getText().toString());

        ((RatingBar) rating.findViewById(R.id.star_level_rtb)).setRating(4);
        // With no stars the description shows the lowest level's text; setting four stars changes
        // it at once, with no submit needed.
        assertEquals("满意", describe.getText().toString());
        ((EditText) rating.findViewById(R.id.evaluate_content_edt)).setText("准时，车很干净");
        rating.findViewById(R.id.evaluate_submit_tvw).performClick();
        waitFor("rating sent", rating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        // The order is read fresh through the server, so the asserts check what was stored, not
        // what either screen kept.
        OrderDetailReslutModel.InnerModel stored = call((ResponseListener<OrderDetailReslutModel> l) -> CommonRequest.getOrderDetail(l, orderId)).getData();
        assertEquals(4, stored.getEvalStar());
        assertEquals("准时，车很干净", stored.getEvalContent());

        // The rating screen's own intent stands as the request being answered, so RESULT_OK
        // reaches the bill as it would after the screen finishes.
        shadowOf(bill).receiveResult(rating.getIntent(), Activity.RESULT_OK, new Intent());
        assertEquals("", text(bill, R.id.title_bar_sub_tvw));
        bill.findViewById(R.id.title_bar_sub_tvw).performClick();
        assertNull(shadowOf(bill).getNextStartedActivity());
        // A newly built bill for the same order also has no entry, so the rated state comes from
        // the server, not from the first bill's memory.
        assertEquals("", text(bill(orderId).get(), R.id.title_bar_sub_tvw));
    }

    @Test
    public void noStarIsRefused() {
        EvaluateActivity rating = rate(bill(order(300)).get());
        TextView submit = rating.findViewById(R.id.evaluate_submit_tvw);
        // Clearing the toast record lets the wait below count only the toast from this submit.
        ShadowToast.reset();
        submit.performClick();
        waitFor("refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("评价失败，请重试", ShadowToast.getTextOfLatestToast());
        // After the refusal the button is enabled with its first label again, so the user can
        // retry.
        assertTrue(submit.isEnabled());
        assertEquals("提交评价", submit.getText().toString());
        assertFalse(rating.isFinishing());
    }
}
