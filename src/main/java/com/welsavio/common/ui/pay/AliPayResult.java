/*
 * Parses the result string once, in the constructor, and keeps only the resultStatus value; if the
 * key appears more than once, the last one wins.
 */
package com.welsavio.common.ui.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果: reads resultStatus out of the SDK's answer
 * resultStatus={9000};memo={…};result={…}. Null or empty input gives a null status.
 */
public class AliPayResult {
	private String resultStatus;

	public AliPayResult(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return;
		}
		for (String resultParam : raw.split(";")) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus=");
			}
		}
	}

	private String getValue(String content, String key) {
		// Takes the text between the first { and the last } after the key, so "{9000}" gives 9000;
		// without such a pair, the bare remainder is returned.
		String value = content.substring(key.length());
		int start = value.indexOf("{");
		int end = value.lastIndexOf("}");
		if (start == -1 || end <= start) {
			return value;
		}
		return value.substring(start + 1, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
