/*
 * Checks once for an order that is already in progress. When the network is up, a background loop
 * waits one interval, asks for the order state, and stops the service on any answer. It then tells
 * PushHelper, through the UI handler, which of the statuses 0, 10 or 20 it found. A failed request
 * is retried every interval until an answer arrives or the service is destroyed.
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
import com.welsavio.common.util.Utils;

public class CheckOrderService extends Service {

	/**
	 * True while no loop is running, so repeated start commands create at most one polling thread.
	 */
	private volatile boolean cancelled = true;
	private volatile boolean isOnRequest = false;
	/**
	 * Starts at 0 rather than -1, so the first request waits a full interval instead of going out
	 * at once.
	 */
	private int requestIntervalSeconds = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a network, a start command stops the service only when no loop is running; a
		// loop that has already started keeps going.
		if (Utils.isNetworkConnected()) {
			LogUtil.i("检查是否有进行中订单service开始...");
			if (cancelled) {
				cancelled = false;
				new Thread() {
					public void run() {
						getResponseState();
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
		LogUtil.i("检查是否有进行中订单service结束...");
		super.onDestroy();
	}

	private void getResponseState() {
		while (!cancelled) {
			if (!isOnRequest) {
				// With an interval of 2, the counter goes 0, 1, 2 over two ticks and the third
				// tick sends the request.
				if (requestIntervalSeconds >= Constant.FAST_REQUEST_INTERVAL_SECONDS) {
					isOnRequest = true;
					requestIntervalSeconds = 0;
					CommonRequest.getOrderState(new ResponseListener<OrderStateResultModel>() {

						@Override
						public void onFail(OrderStateResultModel theReturnModel) {
							// A failure leaves the service running, and the request is retried
							// after the next interval.
							isOnRequest = false;
						}

						@Override
						public void onFinish(final OrderStateResultModel theReturnModel) {
							isOnRequest = false;
							if (!theReturnModel.getResult()) {
								stopSelf();
							} else {
								// Both branches stop the service, so one successful answer ends
								// the check whatever the status. Statuses other than 0, 10 and 20
								// lead to no PushHelper call.
								stopSelf();
								if (theReturnModel.getData().getStatus() == 0) {
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onCheckNoOrderOrCar();
										}
									});
								} else if (theReturnModel.getData().getStatus() == 10) {
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onCheckSendingToCar(theReturnModel);
										}
									});
								} else if (theReturnModel.getData().getStatus() == 20) {
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onCheckCarHasAccepted(theReturnModel);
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
