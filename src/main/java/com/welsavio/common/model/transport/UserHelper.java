/*
 * Keeps the user name in a static field, filled from the mobile number stored in preferences. Once
 * a non-empty name is known, it notifies the queued listeners. Listeners queue in
 * startUserInfoRequest, and handleUserInfoGet calls each one once and then clears the queue.
 */
package com.welsavio.common.model.transport;

import com.welsavio.common.config.Preferences;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息获取帮助类
 * 
 */
public class UserHelper {

	private static String userName;

	private static boolean onRequestUserInfo = false;

	private static List<OnUserInfoGetLisenter> onUserInfoGetLisenters = new ArrayList<OnUserInfoGetLisenter>();

	public static String getUserName() {
		return userName;
	}

	/**
	 * Reloads the name from preferences, then calls startUserInfoRequest with no listener so that
	 * any listeners still waiting are notified.
	 */
	public static void refreshUserInfo() {
		onRequestUserInfo = true;
		UserHelper.userName = Preferences.getInstance().getUserMoible();
		onRequestUserInfo = false;
		startUserInfoRequest(null, false);
	}

	public static void startUserInfoRequest(OnUserInfoGetLisenter theOnUserInfoGetLisenter, boolean autoShowError) {

		if (theOnUserInfoGetLisenter != null) {
			synchronized (onUserInfoGetLisenters) {
				onUserInfoGetLisenters.add(theOnUserInfoGetLisenter);
			}
		}

		if (!onRequestUserInfo) {

			if (!TextUtil.isEmpty(userName)) {

				handleUserInfoGet();

			} else {

				onRequestUserInfo = true;

				UserHelper.userName = Preferences.getInstance().getUserMoible();
				onRequestUserInfo = false;

				// If preferences still hold an empty value, the queued listeners stay queued until
				// a later call finds a name.
				if (!TextUtil.isEmpty(userName)) {

					handleUserInfoGet();
				}
			}
		}

	}

	private static void handleUserInfoGet() {

		onRequestUserInfo = false;
		synchronized (onUserInfoGetLisenters) {
			if (onUserInfoGetLisenters.size() > 0) {
				// Copying before clearing lets a listener re-register from inside userInfoGet
				// without altering this loop.
				List<OnUserInfoGetLisenter> theLisenters = new ArrayList<OnUserInfoGetLisenter>(onUserInfoGetLisenters);
				onUserInfoGetLisenters.clear();
				for (OnUserInfoGetLisenter listener : theLisenters) {
					listener.userInfoGet();
				}
			}
		}
	}

	public static boolean hasLogin() {
		return Preferences.getInstance().isBind();
	}

	public static boolean hasHomeAddress() {
		return false;
	}

	public static boolean hasCompanyAddress() {
		return false;
	}

	public static AddressModel getCompanyAddress() {
		return new AddressModel();
	}

	public static AddressModel getHomeAddress() {
		return new AddressModel();
	}

	public interface OnUserInfoGetLisenter {
		public void userInfoGet();
	}
}
