/*
 * Exercises WebActivity, which shows a WebViewModel's title and URL in a WebView. Robolectric's
 * WebView loads nothing and has history only as the test pushes it, so the tests call the view's
 * WebViewClient and WebChromeClient callbacks directly, as the engine would. They cover the page
 * title replacing the model's, dialer links, back stepping through history before finishing, and
 * the error view with its retry. They also cover dztraffic links that open a bill or hand a
 * car-type choice back to the caller, and the prompt route to a page object below Android 4.2.
 * open builds each screen from a model put in the intent under WebActivity.DATA_MODEL.
 */
package com.welsavio.dzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welsavio.TestSupport;
import com.welsavio.common.ui.webview.WebViewExtension;
import com.welsavio.common.ui.webview.WebViewModel;
import com.welsavio.dzzc.surface.OrderDetailActivity;
import com.welsavio.dzzc.surface.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Only compared as a string, since nothing is fetched under Robolectric.
     */
    private static final String LIST = "http://m.taxi-service.example:20301/specialorder/list?userToken=t";

    @Test
    public void titleHistoryBackTelLinkAndErrorPage() {
        WebActivity screen = open("我的订单", LIST);
        WebView web = (WebView) screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("我的订单", title(screen));
        assertEquals(LIST, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(LIST); // the engine records each page it shows

        // a link to another page loads in the view; the page's own title replaces the model's
        assertFalse(client.shouldOverrideUrlLoading(web, "http://m.taxi-service.example:20301/coupon/list"));
        // The last loaded URL changes even though the test called the client directly. So the
        // client loads the link into the view itself as well as returning false.
        assertEquals("http://m.taxi-service.example:20301/coupon/list", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://m.taxi-service.example:20301/coupon/list");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的钱包");
        // The chrome client's title callback overwrites the title bar that the model set.
        assertEquals("我的钱包", title(screen));

        // a tel: link opens the dialer
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
        // Returning true means the view does not load the link. The client starts a dial intent
        // instead, without placing the call.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // back steps through the history, then leaves
        screen.onBackPressed();
        // Two pages were pushed, so the first back goes back one page and keeps the screen open.
        // The second back finds no history left and finishes the screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // a load error shows the error view and the error page
        WebActivity failing = open("我的钱包", "http://m.taxi-service.example:20301/coupon/list");
        WebView failingWeb = (WebView) failing.findViewById(R.id.webView);
        // The error callback is called as the engine would call it after a failed host lookup.
        shadowOf(failingWeb).getWebViewClient().onReceivedError(failingWeb, WebViewClient.ERROR_HOST_LOOKUP,
                "host lookup", "http://m.taxi-service.example:20301/coupon/list");
        // The bundled error page is loaded in place of the failed one.
        assertEquals("file:///android_asset/connect_error.html", shadowOf(failingWeb).getLastLoadedUrl());
        assertEquals(View.VISIBLE, failing.findViewById(R.id.errorView).getVisibility());
        assertEquals("网络连接失败，点击重试", ((TextView) failing.findViewById(R.id.txtError)).getText().toString());
        // The toast and the error view text differ: the view invites a retry tap, while the toast
        // only reports the failure.
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());

        // a tap on it retries: back from the error page to the failed page behind it
        shadowOf(failingWeb).pushEntryToHistory("http://m.taxi-service.example:20301/coupon/list");
        shadowOf(failingWeb).pushEntryToHistory("file:///android_asset/connect_error.html");
        failing.findViewById(R.id.errorView).performClick();
        // After the retry, the view's page is the failed URL again, reached by going back rather
        // than by a fresh load.
        assertEquals("http://m.taxi-service.example:20301/coupon/list", failingWeb.getOriginalUrl());
        assertEquals(View.GONE, failing.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void dztrafficLinksComeBackIntoTheApp() {
        // an order link opens its bill; a bill that returns OK reloads the page
        WebActivity list = open("我的订单", LIST);
        WebView web = (WebView) list.findViewById(R.id.webView);
        // The client handles the dztraffic scheme itself and returns true, so the view never tries
        // to load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "dztraffic://app?view=specialOrderDetail&orderId=1001"));
        Intent bill = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), bill.getComponent().getClassName());
        // The orderId query parameter becomes the int extra the bill screen reads; 0 here would
        // mean it was missing.
        assertEquals(1001, bill.getIntExtra("com.welsavio.dzzc.intent.orderId", 0));
        // RESULT_OK from the bill, as a paid bill returns, makes the list reload once and stay
        // open.
        shadowOf(list).receiveResult(bill, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(list.isFinishing());

        // the car-type link goes back to the caller with its value and text
        WebActivity carTypes = open("车型及价格", "http://m.carservice.example:20301/carType/specialCar/list?areaName=上海市");
        WebView typesWeb = (WebView) carTypes.findViewById(R.id.webView);
        // The text is encoded as a page would send it, so the value handed back must be decoded
        // exactly to the original.
        String link = "dztraffic://app/carType?value=1&text=" + Uri.encode("约25.00元");
        assertTrue(shadowOf(typesWeb).getWebViewClient().shouldOverrideUrlLoading(typesWeb, link));
        assertTrue(carTypes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(carTypes).getResultCode());
        // The result carries the callback URL as a string extra, and its value and text query
        // parameters are the ones the link gave.
        Uri back = Uri.parse(shadowOf(carTypes).getResultIntent().getStringExtra("com.welsavio.dzzc.intent.callBackUrl"));
        assertEquals("1", back.getQueryParameter("value"));
        assertEquals("约25.00元", back.getQueryParameter("text"));
    }

    /** An object a page may call. */
    public static class Bridge {
        /**
         * The method the prompt message names. Its return value is what the prompt result must
         * carry.
         */
        public String city() {
            return "上海市";
        }
    }

    @Test
    public void beforeAndroid42AnObjectForThePageIsReachedThroughThePromptNotTheEngineBridge() {
        WebViewExtension web = (WebViewExtension) open("我的订单", LIST).findViewById(R.id.webView);
        int sdk = Build.VERSION.SDK_INT;
        // Only the registration runs at the faked level, and the prompt below runs at the real
        // one. The route is therefore fixed when the object is registered.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            web.addJavaScriptBridgerInterface(new Bridge(), "app");
        } finally {
            // The static field is restored in finally, so a throw during registration cannot leave
            // the faked level for later code.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // No engine bridge was added, so pages can reach the object only through the prompt.
        assertNull(shadowOf(web).getJavascriptInterface("app"));
        // The result's receiver does nothing; the answer is read back with getStringResult.
        JsPromptResult result = new JsPromptResult(done -> { });
        // The message is the MyApp: prefix followed by JSON naming the object, the method and an
        // empty argument list. Returning true means the chrome client took the prompt.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, LIST, "MyApp:{\"obj\":\"app\",\"func\":\"city\",\"args\":[]}", "", result));
        assertEquals("上海市", result.getStringResult());
    }

    private static WebActivity open(String title, String url) {
        TestSupport.server();
        WebViewModel model = new WebViewModel();
        model.title = title;
        model.url = url;
        Intent intent = new Intent().putExtra(WebActivity.DATA_MODEL, model);
        // setup() runs create through resume, so the returned screen has already read the model
        // and loaded its URL.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_bar_title_tvw)).getText().toString();
    }
}
