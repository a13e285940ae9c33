/*
 * Stand-in for the outside chat app SDK's result handler (package com.tencent.mm.sdk.openapi),
 * written from the app's callers (WXPayEntryActivity).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
