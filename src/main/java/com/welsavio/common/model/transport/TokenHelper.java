/*
 * Hands out the user and access tokens stored in preferences and starts a token refresh for bound
 * accounts. startTokenRequest queues the listener, then handleTokenGet drains the queue with onGet
 * right away. Listeners are therefore answered from the stored tokens, not after the refresh
 * finishes.
 */
package com.welsavio.common.model.transport;

import com.welsavio.common.config.Preferences;
import com.welsavio.common.model.TokenResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 令牌获取帮助类
 * 
 */
public class TokenHelper {

	private static boolean onRequestToken = false;
	/**
	 * Set once a refresh returns a successful result; after that, no further refresh is sent while
	 * the process lives.
	 */
	private static boolean hasRefarshLogin = false;

	private static List<OnTokenGetLisenter> onTokenGetLisenters = new ArrayList<OnTokenGetLisenter>();

	public static String getUserToken() {
		return Preferences.getInstance().getUserToken();
	}

	public static String getAccessToken() {
		return Preferences.getInstance().getAccessToken();
	}

	public static void startTokenRequest(OnTokenGetLisenter theOnTokenGetLisenter, boolean autoShowError) {

		// Unless bound, the listener only gets onFaild.
		if (Preferences.getInstance().isBind()) {

			if (theOnTokenGetLisenter != null) {
				synchronized (onTokenGetLisenters) {
					onTokenGetLisenters.add(theOnTokenGetLisenter);
				}
			}

			handleTokenGet();

			// onRequestToken lets only one refresh run at a time; both onFinish and onFail clear
			// it so a later call can try again.
			if (!onRequestToken && !hasRefarshLogin) {

				onRequestToken = true;

				CommonRequest.refreshToken(new ResponseListener<TokenResultModel>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(TokenResultModel theReturnModel) {
						if (theReturnModel.getResult()) {
							hasRefarshLogin = true;
						}
						onRequestToken = false;
					}

					@Override
					public void onFail(TokenResultModel theReturnModel) {
						onRequestToken = false;
					}

				});
			}
		} else if (theOnTokenGetLisenter != null) {
			// The model passed here is null, so onFaild implementations must allow for it.
			theOnTokenGetLisenter.onFaild(null);
		}
	}

	private static void handleTokenGet() {

		synchronized (onTokenGetLisenters) {
			if (onTokenGetLisenters.size() > 0) {
				List<OnTokenGetLisenter> theLisenters = new ArrayList<OnTokenGetLisenter>(onTokenGetLisenters);
				onTokenGetLisenters.clear();
				for (OnTokenGetLisenter theOnTokenGetLisenter : theLisenters) {
					theOnTokenGetLisenter.onGet();
				}
			}
		}
	}

	public interface OnTokenGetLisenter {

		public void beforeGet();

		public void onGet();

		public void onFaild(TokenResultModel theReturnModel);
	}
}
