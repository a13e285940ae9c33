/*
 * Receiver that, on each broadcast delivered to it, creates an IWXAPI without an app id and
 * registers Variable.wechatpayAppid with it.
 */
package com.welsavio.dzzc.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavio.common.util.Variable;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A fresh instance is made per broadcast and is not kept after onReceive returns.
		final IWXAPI wechatpayApi = WXAPIFactory.createWXAPI(context, null);
		wechatpayApi.registerApp(Variable.wechatpayAppid);
	}	
}
