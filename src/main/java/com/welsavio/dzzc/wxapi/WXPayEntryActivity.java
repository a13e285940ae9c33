/*
 * Screen that shows the outcome of a WeChat payment. onCreate and onNewIntent pass the incoming
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. For a response
 * of type 5, onResp shows the error text and code, stores the code in Variable.wechatpayResultCode
 * and closes the screen.
 */
package com.welsavio.dzzc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.util.Variable;
import com.welsavio.dzzc.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI wechatpayApi;
	private TextView wechatpayResult;
	private CommonTitleBar  titleBarView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_pay_result);
		
		wechatpayResult = ((TextView) findViewById(R.id.pay_result));	
		titleBarView = ((CommonTitleBar) findViewById(R.id.common_title_bar));
		titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.onlySubtitle);
		titleBarView.setTitle("微信支付结果");
		titleBarView.setSubTitle(null);
		wechatpayApi = WXAPIFactory.createWXAPI(this, Variable.wechatpayAppid);

		// Runs after the views are found, because onResp may write to wechatpayResult during this
		// call.
		wechatpayApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent returns this one, not the intent the
		// activity started with.
		setIntent(intent);
        wechatpayApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 is the pay response type
		if (resp.getType() == 5) {
			// A null errStr is concatenated as the text "null", so a response with no message and
			// code 0 shows "null;code=0".
			wechatpayResult.setText(resp.errStr+";code=" + String.valueOf(resp.errCode));
			// Kept in a static field so other code can read the code after this activity has
			// finished.
			Variable.wechatpayResultCode = resp.errCode;
			finish();
		}
	}
}
