/*
 * Keeps one static user info record and a queue of listeners waiting for it. Callers register
 * through setListener, which queues the listener and then runs loadUserInfo. When the record is
 * already present, loadUserInfo calls back every queued listener and empties the queue. The queue
 * is guarded by its own lock, and loadUserInfo also locks the class.
 */
package com.welsavio.common.ui.userinfo;

import com.welsavio.common.model.UserInfoResultModel;

import java.util.ArrayList;
import java.util.List;

public class UserInfoHelper {
	private static UserInfoResultModel userInfo;
	private static boolean isLoading = false;
	/**
	 * Listeners stay here only until a successful delivery, so each registration gets at most one
	 * success callback.
	 */
	private static List<UserInfoListener> userInfoListenerList = new ArrayList<UserInfoHelper.UserInfoListener>();

	public static UserInfoResultModel getUserInfo() {
		return userInfo;
	}

	/**
	 * With no record, nothing is notified and the listeners stay queued; isLoading is only set,
	 * and only once.
	 */
	public static synchronized void loadUserInfo() {
		if (userInfo != null) {
			synchronized (userInfoListenerList) {
				if (!userInfoListenerList.isEmpty()) {
					for (UserInfoListener userInfoListener : userInfoListenerList) {
						userInfoListener.onGetInfoSuccess();
					}
				}
				userInfoListenerList.clear();
			}

		} else {
			if (userInfo == null && !isLoading) {
				isLoading = true;
			}
		}

	}

	/**
	 * Delivery is attempted right after queuing, so if the record already exists the listener is
	 * called back before this returns.
	 */
	public static void setListener(UserInfoListener listener) {
		if (listener != null) {
			synchronized (userInfoListenerList) {
				userInfoListenerList.add(listener);
			}
			loadUserInfo();
		}
	}

	public static void removeListener(UserInfoListener listener) {
		if (listener != null) {
			synchronized (userInfoListenerList) {
				if (!userInfoListenerList.isEmpty()) {
					// Stops at the first equal entry, so a listener registered twice keeps its
					// second copy.
					for (int i = 0; i < userInfoListenerList.size(); i++) {
						if (userInfoListenerList.get(i).equals(listener)) {
							userInfoListenerList.remove(i);
							break;
						}
					}

				}

			}
		}
	}

	public interface UserInfoListener {
		public void onGetInfoSuccess();

		public void onGetInfoFail();
	}
}
