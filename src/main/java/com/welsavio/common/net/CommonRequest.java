/*
 * Builds and sends every HTTP call the app makes. Each static method fills an AjaxHttpParams,
 * picks an endpoint, and passes both, with a newly constructed result model of the expected type,
 * to a new CommonHttpRequest. The GET/POST and UI/background variant it calls decides how the
 * ResponseListener is reached. Parameters go in through put (trimmed, blank text skipped) or
 * putPropertyFields (read by reflection from a model object), and createApiCommonUrl also writes
 * appKey and appVersionno into the caller's params. Signed calls must run putEncryptFields last,
 * because nonce, timestamp and signature are computed over the parameters present at that moment.
 */
package com.welsavio.common.net;

import com.welsavio.common.config.Preferences;
import com.welsavio.common.model.AliPayResultModel;
import com.welsavio.common.model.CancleOrderReslutModel;
import com.welsavio.common.model.CarStateResultModel;
import com.welsavio.common.model.CityListResultModel;
import com.welsavio.common.model.EvaluateReslutModel;
import com.welsavio.common.model.NearbyCarsModel;
import com.welsavio.common.model.NearbyCarsResultModel;
import com.welsavio.common.model.OrderCreateReslutModel;
import com.welsavio.common.model.OrderDetailReslutModel;
import com.welsavio.common.model.OrderStateResultModel;
import com.welsavio.common.model.SmsResultModel;
import com.welsavio.common.model.TokenResultModel;
import com.welsavio.common.model.TypePriceResultModel;
import com.welsavio.common.model.VersionResultModel;
import com.welsavio.common.model.WeChatPayResultModel;
import com.welsavio.common.model.transport.TokenHelper;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.MD5;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.common.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.security.SecureRandom;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 封装的请求方法
 */
public class CommonRequest {
    /**
     * One generator, shared by all requests, supplies every nonce; no new generator is seeded per
     * call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 获取验证码
     */
    public static void getSmsCode(String telephone,
                                  ResponseListener<SmsResultModel> resultResponseListener) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();
        // Only the phone number is put here; createApiCommonUrl adds appKey and appVersionno to
        // the same object, and the request is not signed.
        put(requestHttpParams, "mobile", telephone);

        String requestUrl = createApiCommonUrl("api/account/getAuthCode", requestHttpParams);

        CommonHttpRequest<SmsResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.getExecuteResultOnUI(false, false, requestUrl, requestHttpParams, resultResponseListener, new SmsResultModel());
    }

    /**
     * 验证短信验证码是否正确
     */
    public static void validateSmsCode(String telephone,
                                       String smsCode,
                                       ResponseListener<TokenResultModel> resultResponseListener) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();
        put(requestHttpParams, "mobile", telephone);
        put(requestHttpParams, "appcode", smsCode);

        // No putEncryptFields on this call, so the phone and code travel with only the common
        // fields and no nonce, timestamp or signature.
        String requestUrl = createApiCommonUrl("api/account/checkAuthCode", requestHttpParams);

        CommonHttpRequest<TokenResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.getExecuteResultOnUI(false, false, requestUrl, requestHttpParams, resultResponseListener, new TokenResultModel());
    }

    /**
     * 检查app版本
     */
    public static void checkAppVersion(ResponseListener<VersionResultModel> resultResponseListener, boolean executeOnUI) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        String requestUrl = createApiCommonUrl("api/app/checkAppversion", requestHttpParams);

        CommonHttpRequest<VersionResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        // Both branches send the same unsigned GET; the flag only chooses which CommonHttpRequest
        // variant delivers the result.
        if (executeOnUI) {
            theCommonHttpRequest.getExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new VersionResultModel());
        } else {
            theCommonHttpRequest.getExecuteResultOnBG(false, requestUrl, requestHttpParams, resultResponseListener, new VersionResultModel());
        }
    }

    /**
     * 刷新token
     */
    public static void refreshToken(ResponseListener<TokenResultModel> resultResponseListener) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();
        // The token is read from Preferences and sent under the lower-case key usertoken, while
        // the order calls below read TokenHelper and send userToken.
        put(requestHttpParams, "usertoken", Preferences.getInstance().getUserToken());

        String requestUrl = createApiCommonUrl("api/account/checkUserLogon", requestHttpParams);

        // Runs after createApiCommonUrl so that appKey and appVersionno are already in the params
        // and are covered by the signature, with the access token appended to the signed text.
        putEncryptFields(requestHttpParams, true);

        CommonHttpRequest<TokenResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.getExecuteResultOnUI(false, false, requestUrl, requestHttpParams, resultResponseListener, new TokenResultModel());
    }

    /**
     * 获取城市列表
     */
    public static void getCityList(ResponseListener<CityListResultModel> resultResponseListener) {
        // Params are null, so this request carries neither the common fields nor a signature.
        String requestUrl = "http://api.example:20301/api/passenger/getAreaList";
        CommonHttpRequest<CityListResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.getExecuteResultOnUI(false, requestUrl, null, resultResponseListener, new CityListResultModel());
    }

    /**
     * 寻找附近车辆
     */
    public static void getNearbyCars(ResponseListener<NearbyCarsResultModel> resultResponseListener, NearbyCarsModel theNearbyCarsModel) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();
        // Every non-null declared field of the model becomes a parameter named after the field; a
        // null model adds nothing, but the request is still sent.
        putPropertyFields(requestHttpParams, theNearbyCarsModel);

        String requestUrl = "http://dispatch.example:20302/TaxiDispatcher/services/smooth/queryCarsAtNear";

        // Signed without appending the access token, so the signature covers only the model
        // fields, nonce and timestamp.
        putEncryptFields(requestHttpParams, false);

        CommonHttpRequest<NearbyCarsResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.postExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new NearbyCarsResultModel());
    }

    /**
     * 根据地址获取到的车型和车型价格
     */
    public static void getTypePrice(ResponseListener<TypePriceResultModel> resultResponseListener, double distance) {
        // When canGetCarType(false) is false nothing is sent and the listener is never called, not
        // even onStart, so callers must not wait for a response in that case.
        if (OrderCreateUtil.getInstance().canGetCarType(false)) {
            AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();
            put(requestHttpParams, "areaName", OrderCreateUtil.getInstance().getSlectCity().getAreaName());
            // The order time is rendered with Constant.DEFAULT_DATETIME_FORMATTER; this GET gets
            // neither the common fields nor a signature.
            put(requestHttpParams, "scheOnTime", OrderCreateUtil.getInstance().getOrderTime().toString(Constant.DEFAULT_DATETIME_FORMATTER));
            put(requestHttpParams, "startAddress", OrderCreateUtil.getInstance().getFromAddress().getTotalAddressName());
            put(requestHttpParams, "endAddress", OrderCreateUtil.getInstance().getToAddress().getTotalAddressName());
            // put turns the double into text with String.valueOf, so 12.5 is sent as 12.5 and 3 as
            // 3.0.
            put(requestHttpParams, "scheMiles", distance);

            String requestUrl = "http://api.example:20301/api/cartype/SpecialCar/default";
            CommonHttpRequest<TypePriceResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
            theCommonHttpRequest.getExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new TypePriceResultModel());
        }
    }

    /**
     * 创建订单
     */
    public static void postNewOrder(ResponseListener<OrderCreateReslutModel> resultResponseListener, boolean isReSend) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        // A resend reuses the model OrderCreateUtil already holds, while a first send has
        // generateOrderCreate build it; either way its fields follow userToken into the params.
        if (isReSend) {
            putPropertyFields(requestHttpParams, OrderCreateUtil.getInstance().getOrderCreateModel(false));
        } else {
            putPropertyFields(requestHttpParams, OrderCreateUtil.getInstance().generateOrderCreate());
        }
        // Must stay after putPropertyFields, because any field added after signing would not be
        // covered by the signature.
        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://dispatch.example:20302/TaxiDispatcher/services/execute/placingAnOrder";
        CommonHttpRequest<OrderCreateReslutModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.postExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new OrderCreateReslutModel());
    }

    /**
     * 检查订单状态
     */
    public static void getOrderState(ResponseListener<OrderStateResultModel> resultResponseListener) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://dispatch.example:20302/TaxiDispatcher/services/execute/queryOrderStatus";

        CommonHttpRequest<OrderStateResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        // Status polling uses the background POST variant and passes true as its first flag,
        // unlike the UI-thread calls in this class, which pass false.
        theCommonHttpRequest.postExecuteResultOnBG(true, requestUrl, requestHttpParams, resultResponseListener, new OrderStateResultModel());
    }

    /**
     * 取消订单
     */
    public static void cancleOrder(ResponseListener<CancleOrderReslutModel> resultResponseListener, Integer orderId) {
        // 参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        // orderId is optional here: when it is null the key is left out, and the signature is
        // taken over the remaining fields.
        if (orderId != null) {
            put(requestHttpParams, "orderId", orderId);
        }

        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://dispatch.example:20302/TaxiDispatcher/services/execute/cancelAnOrder";

        CommonHttpRequest<CancleOrderReslutModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.postExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new CancleOrderReslutModel());
    }

    /**
     * 获取车辆状态
     */
    public static void getCarState(ResponseListener<CarStateResultModel> resultResponseListener, int orderId) {
        // 参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        put(requestHttpParams, "orderId", orderId);

        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://dispatch.example:20302/TaxiDispatcher/services/execute/queryCarStatus";

        CommonHttpRequest<CarStateResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        // Polled through the background variant, the same way as getOrderState.
        theCommonHttpRequest.postExecuteResultOnBG(true, requestUrl, requestHttpParams, resultResponseListener, new CarStateResultModel());
    }

    /**
     * 获取订单详情
     */
    public static void getOrderDetail(ResponseListener<OrderDetailReslutModel> resultResponseListener, int orderId) {
        // 参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        put(requestHttpParams, "orderId", orderId);

        // Signed like the POST calls even though the request goes through the GET variant.
        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://api.example:20301/api/order/specialCar/detail";

        CommonHttpRequest<OrderDetailReslutModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.getExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new OrderDetailReslutModel());
    }

    /**
     * 评价
     */
    public static void sendEvaluate(ResponseListener<EvaluateReslutModel> resultResponseListener, int orderId, int evalStar, String evalContent) {
        // 参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        put(requestHttpParams, "orderId", orderId);

        put(requestHttpParams, "evalStar", evalStar);

        // put trims the text and drops it when the trimmed text is empty, so a rating with no
        // comment sends only the stars.
        put(requestHttpParams, "evalContent", evalContent);

        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://api.example:20301/api/Order/SpecialCar/Rate";

        CommonHttpRequest<EvaluateReslutModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.postExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new EvaluateReslutModel());
    }

    /**
     * 获取支付宝SignStr
     */
    public static void aliPaySign(ResponseListener<AliPayResultModel> resultResponseListener, int orderId) {
        // 参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        put(requestHttpParams, "orderId", orderId);

        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://api.example:20301/api/alipay/SignStr";

        CommonHttpRequest<AliPayResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.postExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new AliPayResultModel());
    }

    /**
     * 获取微信支付SignStr
     */
    public static void weChatPaySign(ResponseListener<WeChatPayResultModel> resultResponseListener, int orderId) {
        // 参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();

        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        put(requestHttpParams, "orderId", orderId);

        putEncryptFields(requestHttpParams, true);

        String requestUrl = "http://api.example:20301/api/weixin/SignStr";

        CommonHttpRequest<WeChatPayResultModel> theCommonHttpRequest = new CommonHttpRequest<>(false);
        theCommonHttpRequest.postExecuteResultOnUI(false, requestUrl, requestHttpParams, resultResponseListener, new WeChatPayResultModel());
    }

    /**
     * Android下载文件
     */
    public static void download(String url, String target, AjaxCallBack<File> callback) {
        // A new FinalHttp is made per download; progress and results go straight to the given
        // AjaxCallBack, bypassing ResponseListener and the result models.
        FinalHttp theFinalHttp = new FinalHttp();
        theFinalHttp.download(url, target, callback);
    }

    /**
     * 拼接带userToken和校验参数的地址
     */
    public static String getTokenAndEncryptUrl(String requestUrl) {
        //参数
        AjaxHttpParams requestHttpParams = AjaxHttpParams.newInstance();
        put(requestHttpParams, "userToken", TokenHelper.getUserToken());

        putEncryptFields(requestHttpParams, true);

        // A "?" is always appended, so requestUrl must not already carry a query; each call makes
        // a new nonce and timestamp, so the returned URL differs every time.
        return requestUrl + "?" + requestHttpParams.getParamString();
    }

    /**
     * 拼接接口路径和固定参数
     */
    private static String createApiCommonUrl(String path, AjaxHttpParams httpParams) {

        // Side effect on the caller's params: these two fields are added here, so any call that
        // signs must call this method before putEncryptFields.
        put(httpParams, "appKey", "APP_KEY_PLACEHOLDER");
        put(httpParams, "appVersionno", Utils.getAppVersionCode());

        return "http://api.example:20301/" + path;
    }

    /**
     * 安全的填充（忽略空值）
     */
    private static void put(AjaxHttpParams httpParams, String name, Object value) {
        // String.valueOf accepts any object, so numbers go out as decimal text; the trimmed text
        // is both tested and stored, so " 138 " is sent as "138", and text that TextUtil.isEmpty
        // reports empty after trimming is skipped.
        String text = String.valueOf(value);
        if (!TextUtil.isEmpty(text.trim())) {
            httpParams.put(name, text.trim());
        }
    }

    /**
     * 填充校验参数
     *
     * @param isNeedAccessToken 是否需要附加AccessToken
     */
    private static void putEncryptFields(AjaxHttpParams httpParams, boolean isNeedAccessToken) {
        // A six-digit nonce (100000 to 999999) and a millisecond timestamp are added before
        // sorting, so both are part of the signed text.
        httpParams.put("nonce", getRandomString(6));
        httpParams.put("timestamp", String.valueOf(System.currentTimeMillis()));

        // Sorting makes the signed text independent of the order in which parameters were put;
        // signature itself is added only after hashing, so it is never part of its own input.
        String waitSignatureValue = httpParams.getSortedParamsString(false);
        if (isNeedAccessToken) {
            waitSignatureValue += Preferences.getInstance().getAccessToken();
        }

        httpParams.put("signature", MD5.toMD5(waitSignatureValue));
    }

    /**
     * 将对象里面的属性和值填充到AjaxHttpParams里面
     */
    private static void putPropertyFields(AjaxHttpParams httpParams, Object objectValue) {
        if (objectValue == null) {
            return;
        }

        Class<?> objectClass = objectValue.getClass();
        // getDeclaredFields returns only this class's own fields, private and static ones included
        // but inherited ones not, so static values are sent as well.
        Field[] propertyFields = objectClass.getDeclaredFields();
        if (propertyFields.length > 0) {
            for (Field propertyField : propertyFields) {
                Object propertyValue;
                try {
                    propertyField.setAccessible(true);
                    // setAccessible lets private fields be read; values go through toString
                    // without trimming, unlike put, and null values are skipped.
                    propertyValue = propertyField.get(objectValue);
                    if (propertyValue != null) {
                        httpParams.put(propertyField.getName(), propertyValue.toString());
                    }
                } catch (Exception e) {
                    // A field that cannot be read is logged and skipped, and the request still
                    // goes out with the remaining fields.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 生成指定长度的随机数
     *
     * @param length 要生成的数据的长度
     */
    private static String getRandomString(int length) {

        // A length of zero or less gives an empty string.
        if (length <= 0) {
            return "";
        }

        // The range is 10^(length-1) to 10^length - 1, so for length 6 the result is 100000 to
        // 999999 with no leading zero; a nextDouble of 0.5 gives 0.5 * 899999 + 100000 = 549999.5,
        // which rounds to 550000.
        long minValue = Math.round(Math.pow(10, length - 1));
        long maxValue = Math.round(Math.pow(10, length) - 1);
        // Because of the rounding, both end values can occur, but each is only half as likely as
        // any value between them.
        long randomValue = Math.round(RANDOM.nextDouble() * (maxValue - minValue) + minValue);

        return String.valueOf(randomValue);
    }
}
