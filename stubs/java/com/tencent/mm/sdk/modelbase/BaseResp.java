/*
 * Stand-in for the outside chat app SDK's response base (package com.tencent.mm.sdk.modelbase),
 * written from the app's callers (WXPayEntryActivity): getType() is 5 for a pay response, errCode
 * 0 ok, -2 cancelled, else failed.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}
