/*
 * Runs one app version check, after one interval and only when the network is up, and retries a
 * failed request every interval. On an answer it stops itself and passes the result to PushHelper
 * through the UI handler. Start, stop and polling use the same volatile-flag loop as the order
 * check.
 */
package com.welsavio.dzzc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.PushHelper;
import com.welsavio.common.model.VersionResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.Utils;

public class CheckUpdateService extends Service {

	private volatile boolean cancelled = true;
	private volatile boolean isOnRequest = false;
	private int requestIntervalSeconds = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a network the service stops only if no loop is running yet.
		if (Utils.isNetworkConnected()) {
			LogUtil.i("检查是否软件升级service开始...");
			if (cancelled) {
				cancelled = false;
				new Thread() {
					public void run() {
						getResponseUpdate();
					};
				}.start();
			}
		} else if (cancelled) {
			stopSelf();
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		isOnRequest = false;
		requestIntervalSeconds = 0;
		LogUtil.i("检查是否软件升级service结束...");
		super.onDestroy();
	}

	private void getResponseUpdate() {
		while (!cancelled) {
			if (!isOnRequest) {
				// The counter starts at 0, so with an interval of 3 the first request goes out on
				// the fourth one-second pass.
				if (requestIntervalSeconds >= Constant.FAST_REQUEST_INTERVAL_SECONDS) {
					isOnRequest = true;
					requestIntervalSeconds = 0;

					CommonRequest.checkAppVersion(new ResponseListener<VersionResultModel>() {

						@Override
						public void onFail(VersionResultModel theReturnModel) {
							// A failure keeps the loop alive, so the check is retried after
							// another interval.
							isOnRequest = false;
						}

						@Override
						public void onFinish(final VersionResultModel theReturnModel) {
							isOnRequest = false;
							// Any completed answer ends the service, and the model is forwarded
							// whatever getResult reports.
							stopSelf();
							UiThreadHandler.postOnceDelayed(new Runnable() {

								@Override
								public void run() {
									PushHelper.getInstance().onUpdateCheckFinshed(theReturnModel);
								}
							});
						}

					}, false);
				} else {
					requestIntervalSeconds++;
				}
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
