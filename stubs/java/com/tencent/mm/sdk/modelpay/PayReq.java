/*
 * Stand-in for the outside chat app SDK's pay request (package com.tencent.mm.sdk.modelpay),
 * written from the app's callers (OrderDetailActivity).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Unlike the SDK's class, no extData field.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
