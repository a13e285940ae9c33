/*
 * Stand-in for the outside chat app SDK's factory (package com.tencent.mm.sdk.openapi), a billing
 * stand-in written from the app's callers. No chat app can be had here, so the API answers a pay
 * request as that app would: it starts the app's <package>.wxapi.WXPayEntryActivity with a pay
 * response in the intent's extras, unpaid (errCode -1) unless a test's own call to
 * setTestPayErrCode set another code; handleIntent reads that response back and calls onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final int TYPE_PAY = 5;
	private static final String EXTRA_TYPE = "wxapi.stub.resp.type";
	private static final String EXTRA_ERR_CODE = "wxapi.stub.resp.errCode";
	private static final String EXTRA_ERR_STR = "wxapi.stub.resp.errStr";

	private static volatile int payErrCode = -1;

	/** For tests: the errCode of later pay responses (0 paid, -2 cancelled, else failed). */
	public static void setTestPayErrCode(int errCode) {
		payErrCode = errCode;
	}

	/** Keeps the context only: the app calls this before its activity has a context. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true, where the SDK checks that the chat app is installed.
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			// Always true, where the SDK compares the installed app's API level.
			return true;
		}

		@Override
		public boolean registerApp(String theAppId) {
			if (isEmpty(theAppId)) {
				return false;
			}
			// Only kept; the SDK also registers the id with the chat app.
			appId = theAppId;
			return true;
		}

		/** False (nothing sent) for a request other than a complete PayReq of the registered app id. */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			if (isEmpty(pay.appId) || !pay.appId.equals(appId) || isEmpty(pay.partnerId) || isEmpty(pay.prepayId)
					|| isEmpty(pay.packageValue) || isEmpty(pay.nonceStr) || isEmpty(pay.timeStamp) || isEmpty(pay.sign)) {
				return false;
			}
			int errCode = payErrCode;
			Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, TYPE_PAY);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			intent.putExtra(EXTRA_ERR_STR, errCode == 0 ? "支付成功" : errCode == -2 ? "用户取消" : "支付失败");
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		/** Calls onResp with the response that sendReq put in the intent; false when it holds none. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			// A plain BaseResp; the SDK gives a pay response as a PayResp, so a cast to PayResp
			// fails here.
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}

		private static boolean isEmpty(String text) {
			return text == null || text.length() == 0;
		}
	}
}
