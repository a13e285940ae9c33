/*
 * Side-menu fragment with entries for orders, wallet, receipts and settings, plus a user-info
 * header. onCreateView only inflates and finds the views; click handlers and the user name are
 * applied later by resetViews. The order, wallet and receipt entries each fetch a token first and
 * show a loading dialog meanwhile. On success they open WebActivity on a page; on failure they
 * send an unbound user to LoginActivity.
 */
package com.welsavio.common.ui.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavio.common.config.Preferences;
import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.model.TokenResultModel;
import com.welsavio.common.model.transport.TokenHelper;
import com.welsavio.common.model.transport.UserHelper;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.ui.userinfo.UserInfoView;
import com.welsavio.common.ui.webview.WebViewModel;
import com.welsavio.common.util.LogUtil;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.surface.LoginActivity;
import com.welsavio.dzzc.surface.SettingActivity;
import com.welsavio.dzzc.surface.WebActivity;

public class MenuFragment extends SlideFragment {

	private View settingLayout;
	private UserInfoView userView;
	private View mOrderLayout;
	private View mWalletLayout;
	private View mReceiptLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("leftMenuShownCreat=");
		View v = inflater.inflate(R.layout.menu_view, container, false);
		mOrderLayout = v.findViewById(R.id.my_order_layout);
		mWalletLayout = v.findViewById(R.id.my_wallet_layout);
		mReceiptLayout = v.findViewById(R.id.my_receipt_layout);
		settingLayout = v.findViewById(R.id.setting_layout);
		userView = (UserInfoView) v.findViewById(R.id.user_info_view);
		setRedPoint();
		return v;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	/**
	 * Must be called after onCreateView, since setListeners uses the found views; until it runs,
	 * the menu entries have no click handlers. Calling it again replaces each listener and starts
	 * another user-info request.
	 */
	public void resetViews() {
		if (null != userView) {
			UserHelper.startUserInfoRequest(new UserHelper.OnUserInfoGetLisenter() {

				@Override
				public void userInfoGet() {
					// The name is set through UiThreadHandler with zero delay, so the view is
					// touched from the UI thread whatever thread delivers the callback.
					UiThreadHandler.postOnceDelayed(new Runnable() {

						@Override
						public void run() {
							userView.setName(UserHelper.getUserName());
						}
					}, 0L);
				}
			}, false);
		}
		setRedPoint();
		setListeners();
	}

	private void setRedPoint() {

	}

	/**
	 * The three token-gated entries follow the same pattern and differ only in title resource and
	 * page path; settings opens directly without a token.
	 */
	private void setListeners() {

		mOrderLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The loading dialog shown in beforeGet is removed on both success and failure, so
				// each outcome path must keep its removeLoadingDialog call.
				TokenHelper.startTokenRequest(
						new TokenHelper.OnTokenGetLisenter() {

							@Override
							public void beforeGet() {
								DialogHelper.loadingDialog(getActivity(),
										ResourcesHelper
												.getString(R.string.wait_logining),
										true, null);

							}

							@Override
							public void onGet() {
								DialogHelper.removeLoadingDialog();
								WebViewModel myOrderListWebViewModel = new WebViewModel();
								myOrderListWebViewModel.title = ResourcesHelper
										.getString(R.string.order_list_title);
								// The address is built only inside onGet, so getTokenAndEncryptUrl
								// runs only after a token has been obtained. The model is passed
								// under the fully qualified WebViewModel class name as the extra
								// key.
								myOrderListWebViewModel.url = CommonRequest
										.getTokenAndEncryptUrl("http://m.taxi-service.example:20301/specialorder/list");
								Intent webViewIntent = new Intent(
										getActivity(), WebActivity.class);
								webViewIntent.putExtra(
										"com.welsavio.common.ui.webview.WebViewModel",
										myOrderListWebViewModel);
								startActivity(webViewIntent);
							}

							@Override
							public void onFaild(
									TokenResultModel tokenResultModel) {
								DialogHelper.removeLoadingDialog();
								// A failed token request sends the user to login only when
								// Preferences reports the account as not bound; otherwise the
								// dialog just closes with no further feedback.
								if (!Preferences.getInstance().isBind()) {
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
								}
							}
						}, true);
			}
		});
		
		mWalletLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TokenHelper.startTokenRequest(
						new TokenHelper.OnTokenGetLisenter() {

							@Override
							public void beforeGet() {
								DialogHelper.loadingDialog(getActivity(),
										ResourcesHelper
												.getString(R.string.wait_logining),
										true, null);

							}

							@Override
							public void onGet() {
								DialogHelper.removeLoadingDialog();
								WebViewModel myWalletWebViewModel = new WebViewModel();
								myWalletWebViewModel.title = ResourcesHelper
										.getString(R.string.wallet_title);
								// Same flow as the order entry, with the wallet title and page.
								myWalletWebViewModel.url = CommonRequest
										.getTokenAndEncryptUrl("http://m.taxi-service.example:20301/coupon/list");
								Intent webViewIntent = new Intent(
										getActivity(), WebActivity.class);
								webViewIntent.putExtra(
										"com.welsavio.common.ui.webview.WebViewModel",
										myWalletWebViewModel);
								startActivity(webViewIntent);
							}

							@Override
							public void onFaild(
									TokenResultModel tokenResultModel) {
								DialogHelper.removeLoadingDialog();
								if (!Preferences.getInstance().isBind()) {
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
								}
							}
						}, true);
			}
		});
		
		mReceiptLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TokenHelper.startTokenRequest(
						new TokenHelper.OnTokenGetLisenter() {

							@Override
							public void beforeGet() {
								DialogHelper.loadingDialog(getActivity(),
										ResourcesHelper
												.getString(R.string.wait_logining),
										true, null);

							}

							@Override
							public void onGet() {
								DialogHelper.removeLoadingDialog();
								WebViewModel myReceiptWebViewModel = new WebViewModel();
								myReceiptWebViewModel.title = ResourcesHelper
										.getString(R.string.receipt_title);
								// Same flow again, here for the receipt page.
								myReceiptWebViewModel.url = CommonRequest
										.getTokenAndEncryptUrl("http://m.taxi-service.example:20301/SpecialInvoice/SpecialInvoiceCreate");
								Intent webViewIntent = new Intent(
										getActivity(), WebActivity.class);
								webViewIntent.putExtra(
										"com.welsavio.common.ui.webview.WebViewModel",
										myReceiptWebViewModel);
								startActivity(webViewIntent);
							}

							@Override
							public void onFaild(
									TokenResultModel tokenResultModel) {
								DialogHelper.removeLoadingDialog();
								if (!Preferences.getInstance().isBind()) {
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
								}
							}
						}, true);
			}
		});

		// Settings needs no token, so it opens SettingActivity directly.
		settingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent theIntent = new Intent(getActivity(),
						SettingActivity.class);
				startActivity(theIntent);
			}
		});
	}

}
