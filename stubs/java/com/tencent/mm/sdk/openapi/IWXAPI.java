/*
 * Stand-in for the outside chat app SDK's API (package com.tencent.mm.sdk.openapi), written from
 * the app's callers (OrderDetailActivity, WXPayEntryActivity, WXPayRegister); WXAPIFactory makes it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only five of the SDK interface's methods.
 */
public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
