/*
 * Stand-in for the outside pay SDK's PayTask (package com.alipay.sdk.app), a billing stand-in
 * written from the app's callers (OrderDetailActivity). No pay app can be had here, so pay()
 * answers unpaid (resultStatus 6001, cancelled) unless a test's own call to setTestResultStatus
 * set another status; an order string that is empty is refused (4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String resultStatus = "6001";

	/** Touches nothing: the app builds this before the activity has a context. */
	public PayTask(Activity activity) {
	}

	/** For tests: the status that later pay() calls answer ("9000" paid, "8000" pending, "6001" cancelled...). */
	public static void setTestResultStatus(String status) {
		resultStatus = status;
	}

	public boolean checkAccountIfExist() {
		// This stub always answers true, unlike the SDK, which looks up whether an Alipay account
		// is present.
		return true;
	}

	/** Blocks like the real flow would; answers resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		if (orderInfo == null || orderInfo.trim().length() == 0) {
			return "resultStatus={4000};memo={order info is empty};result={}";
		}
		String status = resultStatus;
		boolean paid = "9000".equals(status) || "8000".equals(status);
		return "resultStatus={" + status + "};memo={};result={" + (paid ? orderInfo : "") + "}";
	}
}
