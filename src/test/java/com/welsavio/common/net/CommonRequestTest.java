/*
 * Exercises CommonRequest and CommonHttpRequest against server endpoints and a local HttpServer
 * fixture. Heard records which of the three ResponseListener callbacks fired and with which model,
 * and await blocks until one has, so every check reads how and model only after the asynchronous
 * reply. The fixture answers by path: /busy gives a 503 with a JSON body, /empty gives an empty
 * 200, and any other path gives a 200 JSON body with no result field. A port that was opened and
 * closed again stands for an unreachable server. Foreground (OnUI) and background (OnBG) calls are
 * compared on the same failures.
 */
package com.welsavio.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.BaseModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.NearbyCarsModel;
import com.welsavio.common.model.NearbyCarsResultModel;
import com.welsavio.common.model.SmsResultModel;
import com.welsavio.common.model.TokenResultModel;
import com.welsavio.common.model.TypePriceResultModel;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.dzzc.R;

import datetime.DateTime;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request rules under the server-backed jobs: signature, empty parameters, error replies on both paths. */
@RunWith(RobolectricTestRunner.class)
public class CommonRequestTest {

    /** What a listener heard: which callback, with which model. */
    static class Heard<M extends BaseModel> extends ResponseListener<M> {
        /**
         * Volatile because the callbacks may run on another thread while await polls on the test
         * thread.
         */
        volatile String how;
        volatile M model;

        @Override
        public void onSuccess(M m) { heard("success", m); }

        @Override
        public void onError(M m) { heard("error", m); }

        @Override
        public void onFail(M m) { heard("fail", m); }

        /**
         * model is written before how, so once await sees how set, model is already visible to the
         * test thread.
         */
        void heard(String how, M m) {
            model = m;
            this.how = how;
        }

        Heard<M> await() {
            TestSupport.waitFor("a reply", () -> how != null);
            return this;
        }
    }

    @Test
    public void signatureIsMd5OfTheSortedValuesPlusAccessTokenAndEmptyValuesAreLeftOut() throws Exception {
        String[] tokens = TestSupport.login("13900000101");
        Uri url = Uri.parse(CommonRequest.getTokenAndEncryptUrl("http://m.taxi-service.example:20301/coupon/list"));
        String nonce = url.getQueryParameter("nonce"), timestamp = url.getQueryParameter("timestamp");
        assertTrue(nonce.matches("\\d{6}"));
        // sorted by name: nonce, timestamp, userToken; then the access token
        assertEquals(md5(nonce + timestamp + tokens[0] + tokens[1]), url.getQueryParameter("signature"));
        assertEquals(tokens[0], url.getQueryParameter("userToken"));

        // With the bind cleared there is no user token, and the parameter is then left out
        // altogether.
        Preferences.getInstance().setBind(null, null);
        url = Uri.parse(CommonRequest.getTokenAndEncryptUrl("http://m.taxi-service.example:20301/coupon/list"));
        assertFalse(url.getQueryParameterNames().contains("userToken")); // not the text "null"
    }

    @Test
    public void callsReportStatusNoServerAndUnparsableReplyThroughOnFail() throws Exception {
        TestSupport.server();
        HttpServer fixture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixture.createContext("/", ex -> {
            // The path picks the reply; a path such as /no-result, which is neither /busy nor
            // /empty, gets JSON holding only a code.
            boolean busy = ex.getRequestURI().getPath().equals("/busy"), empty = ex.getRequestURI().getPath().equals("/empty");
            byte[] body = (busy ? "{\"result\":false,\"message\":\"busy\"}" : empty ? "" : "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(busy ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixture.start();
        try {
            String local = "http://localhost:" + fixture.getAddress().getPort();
            // On the foreground path a 404 maps to the invalid-request tip, a 503 to the
            // server-error tip, and a refused connection to code 0 with the network-failure text.
            assertFail(uiGet("http://api.example:20301/api/no/such/call"), 404, getString(R.string.invalid_request_tip));
            assertFail(uiGet(local + "/busy"), 503, getString(R.string.server_error_tip));
            assertFail(uiGet("http://localhost:" + closedPort() + "/"), 0, getString(R.string.net_failed));
            // Code -100 covers every reply that arrives but yields no model with a result: an HTML
            // page, JSON without result, or an empty body. The message is not checked for these.
            assertFail(uiGet("http://www.about.example:20301/2010/11.htm"), -100, null); // an HTML page
            assertFail(uiGet(local + "/no-result"), -100, null); // JSON without "result"
            assertFail(uiGet(local + "/empty"), -100, null); // an empty body, here and on the background path
            Heard<SmsResultModel> empty = new Heard<>();
            // The same empty body on the background path must also end in onFail with -100.
            new CommonHttpRequest<SmsResultModel>(false).getExecuteResultOnBG(false, local + "/empty", AjaxHttpParams.newInstance(),
                    empty, new SmsResultModel());
            assertFail(empty.await(), -100, null);
        } finally {
            fixture.stop(0);
        }
    }

    @Test
    public void backgroundCallsParseTheBodyWhateverTheStatusAndReportIoErrorsAsMinus200() throws Exception {
        TestSupport.server();
        // On the background path the 404's JSON body is parsed and reported through onError with
        // the body's own code; the HTTP status alone does not make it a failure.
        Heard<SmsResultModel> notFound = new Heard<>();
        new CommonHttpRequest<SmsResultModel>(false).getExecuteResultOnBG(false, "http://api.example:20301/api/no/such/call",
                AjaxHttpParams.newInstance(), notFound, new SmsResultModel());
        assertEquals("error", notFound.await().how);
        assertEquals(404, (int) notFound.model.getCode()); // the code of the reply's body

        Heard<SmsResultModel> noServer = new Heard<>();
        // An unreachable server on the background path ends in onFail with -200, where the
        // foreground path gives 0.
        new CommonHttpRequest<SmsResultModel>(false).postExecuteResultOnBG(true, "http://localhost:" + closedPort() + "/",
                AjaxHttpParams.newInstance(), noServer, new SmsResultModel());
        assertEquals("fail", noServer.await().how);
        assertEquals(-200, (int) noServer.model.getCode());
    }

    /** The server-backed calls that no screen test obviously reaches. */
    @Test
    public void refreshTokenNearbyCarsAndTypePriceAnswerFromTheServer() {
        TestSupport.server();
        // A bind the server will not accept, so refreshToken must come back through onError.
        Preferences.getInstance().setBind("not-a-token", "x");
        Heard<TokenResultModel> token = new Heard<>();
        CommonRequest.refreshToken(token);
        assertEquals("error", token.await().how);

        Heard<NearbyCarsResultModel> near = new Heard<>(), far = new Heard<>();
        // The near point expects cars; the far point expects success with an empty list, so no
        // cars is not an error.
        CommonRequest.getNearbyCars(near, new NearbyCarsModel(121.4737, 31.2304));
        CommonRequest.getNearbyCars(far, new NearbyCarsModel(87.6168, 43.8256));
        assertFalse(near.await().model.getData().isEmpty());
        assertEquals("success", far.await().how);
        assertTrue(far.model.getData().isEmpty());

        // The price request is made with the shared draft filled in: a city, both addresses and a
        // time an hour ahead.
        OrderCreateUtil draft = OrderCreateUtil.getInstance();
        draft.setSlectCity(new CityModel("上海市", "@", "SH"));
        draft.setFromAddress(new AddressModel(null, "人民广场", "上海市", null, null, 31.2304, 121.4737, null, "人民大道"));
        draft.setToAddress(new AddressModel(null, "虹桥火车站", "上海市", null, null, 31.1945, 121.3205, null, "申贵路"));
        draft.setOrderTime(new DateTime(System.currentTimeMillis() + 3600000));
        Heard<TypePriceResultModel> price = new Heard<>();
        // The reply is expected to name car type 1.
        CommonRequest.getTypePrice(price, 16000.0);
        assertEquals("success", price.await().how);
        assertEquals("1", price.model.getData().getCarTypeId());
        // The draft and the bind are shared singletons, so both are cleared for the tests that run
        // after this one.
        draft.cleanOrderInfo();
        draft.setSlectCity(null);
        draft.setFromAddress(null);
        Preferences.getInstance().setBind(null, null);
    }

    /**
     * Runs a foreground GET with no parameters and blocks until one callback fires.
     */
    private static Heard<SmsResultModel> uiGet(String url) {
        Heard<SmsResultModel> heard = new Heard<>();
        new CommonHttpRequest<SmsResultModel>(false).getExecuteResultOnUI(false, false, url, AjaxHttpParams.newInstance(),
                heard, new SmsResultModel());
        return heard.await();
    }

    private static void assertFail(Heard<SmsResultModel> heard, int code, String message) {
        // The model's message is used as the assertion text, so an unexpected callback shows what
        // was reported.
        assertEquals(heard.model.getMessage(), "fail", heard.how);
        assertEquals(code, (int) heard.model.getCode());
        // A failure must also carry result false, not only arrive through onFail.
        assertFalse(heard.model.getResult());
        if (message != null) {
            assertEquals(message, heard.model.getMessage());
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Binds an ephemeral port and closes it at once, leaving a port with nothing listening, so a
     * connection there is refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes the digest a positive number, and %032x pads it to 32 hex digits so a
        // leading zero byte is kept.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
