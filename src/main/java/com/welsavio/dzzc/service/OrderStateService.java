/*
 * Runs a background loop that ticks once a second and posts the elapsed seconds to PushHelper. The
 * same loop polls the order state at once and then every interval. Status 10 keeps polling and is
 * reported each time. Statuses 0 and 20 stop the service and are reported, and a false result
 * stops it without a report. onDestroy resets the flags and counters, and its cancelled flag ends
 * the loop.
 */
package com.welsavio.dzzc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.PushHelper;
import com.welsavio.common.model.OrderStateResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.LogUtil;

public class OrderStateService extends Service {

	private volatile boolean cancelled = true;
	private volatile boolean isOnRequest = false;
	/**
	 * Seconds since the loop started, posted on every pass whether or not a request is in flight.
	 */
	private int passSeconds = 0;
	private int requestIntervalSeconds = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("检查订单状态Service开始...");
		if (cancelled) {
			cancelled = false;
			new Thread() {
				public void run() {
					getResponseState();
				};
			}.start();
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		isOnRequest = false;
		passSeconds = 0;
		requestIntervalSeconds = -1;
		LogUtil.i("检查订单状态Service结束...");
		super.onDestroy();
	}

	private void getResponseState() {
		while (!cancelled) {
			// Copied into a final local because the runnable may run after passSeconds has been
			// incremented; the first pass still reports 0 even if the runnable runs later.
			final int thePassSeconds = passSeconds;
			// The timer is posted before the request check, so it keeps advancing while a request
			// is pending.
			UiThreadHandler.post(new Runnable() {

				@Override
				public void run() {
					PushHelper.getInstance().onTimeCounter(thePassSeconds);
				}
			});
			passSeconds++;

			if (!isOnRequest) {
				// -1 sends the first request on the very first pass. After that, with an interval
				// of 2, an answer is followed by two counting ticks and a request on the third.
				if (requestIntervalSeconds < 0 || requestIntervalSeconds >= Constant.FAST_REQUEST_INTERVAL_SECONDS) {
					isOnRequest = true;
					requestIntervalSeconds = 0;
					CommonRequest.getOrderState(new ResponseListener<OrderStateResultModel>() {

						@Override
						public void onFail(OrderStateResultModel theReturnModel) {
							// A failure only clears the flag, so the next request follows one
							// interval later.
							isOnRequest = false;
						}

						@Override
						public void onFinish(final OrderStateResultModel theReturnModel) {
							isOnRequest = false;
							if (!theReturnModel.getResult()) {
								// A false result stops polling without telling PushHelper.
								stopSelf();
							} else {
								if (theReturnModel.getData().getStatus() == 0) {
									stopSelf();
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onNoOrderOrCar();
										}
									});
								} else if (theReturnModel.getData().getStatus() == 10) {
									// Status 10 keeps the service running, so every later answer
									// with status 10 calls onSendingToCar again.
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onSendingToCar(theReturnModel);
										}
									});
								} else if (theReturnModel.getData().getStatus() == 20) {
									stopSelf();
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onCarHasAccepted(theReturnModel);
										}
									});
								}
							}
						}
					});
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
