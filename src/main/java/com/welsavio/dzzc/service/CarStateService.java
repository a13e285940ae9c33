/*
 * Polls the car state of one order on a background thread and passes each answer to PushHelper
 * through the UI handler. It also keeps a notification that cannot be cleared and shows the
 * running fee. onStartCommand starts the loop once per run when given a positive order id and
 * builds the notification. Callbacks that reach a closing state call stopSelf, and onDestroy
 * clears the flags and notifications so the loop ends. The loop thread, the network callbacks and
 * the lifecycle methods share their state through volatile fields.
 */
package com.welsavio.dzzc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.PushHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.model.CarStateResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.LogUtil;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.surface.MainActivity;

public class CarStateService extends Service {

	/**
	 * True while no loop is running. The first start command sets it to false, and later start
	 * commands are ignored until onDestroy sets it back.
	 */
	private volatile boolean cancelled = true;
	/**
	 * Set while a request is in flight, so the loop neither sends a second request nor advances
	 * the interval counter until a callback clears it.
	 */
	private volatile boolean isOnRequest = false;
	/**
	 * -1 makes the first loop pass send a request at once; after that the field counts one-second
	 * ticks since the last answer.
	 */
	private int requestIntervalSeconds = -1;
	private final static int NOTIFICATION_ID = 2;
	private volatile Notification feeNotification;
	private volatile NotificationManager feeNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("检查车辆状态Service开始...");
		if (cancelled) {
			// If the order id is missing or not positive, neither the loop nor the notification is
			// started.
			final int theOrderId = intent.getIntExtra(Constant.ORDER_ID, 0);
			if (theOrderId > 0) {
				cancelled = false;
				// The loop gets its own thread because it sleeps between passes.
				new Thread() {
					public void run() {
						getResponseState(theOrderId);
					};
				}.start();

				feeNotification = new Notification(R.drawable.ic_launcher, ResourcesHelper.getString(R.string.fee_notification_hint), System.currentTimeMillis());
				Intent theIntent = new Intent(this, MainActivity.class);
				theIntent.setAction(Intent.ACTION_MAIN);
				theIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Tapping the notification opens MainActivity as a launcher start, and
				// FLAG_UPDATE_CURRENT reuses any earlier PendingIntent for the same intent.
				feeNotification.contentIntent = PendingIntent.getActivity(this, 0, theIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// FLAG_NO_CLEAR keeps the user from clearing the fee notification; onDestroy
				// removes it with cancelAll, which also removes this app's other notifications.
				feeNotification.flags = Notification.FLAG_NO_CLEAR;
				feeNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// The notification is only built here; it is first shown when a poll reports the
				// order as executing.
				feeNotification.contentView = new RemoteViews(getPackageName(), R.layout.driving_fee_notification);
			}
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Setting cancelled ends the poll loop at its next check, up to about one second later.
		cancelled = true;
		isOnRequest = false;
		requestIntervalSeconds = -1;
		if (feeNotificationManager != null) {
			feeNotificationManager.cancelAll();
			feeNotification = null;
			feeNotificationManager = null;
		}
		LogUtil.i("检查车辆状态Service结束...");
		super.onDestroy();
	}

	private void getResponseState(final int orderId) {
		while (!cancelled) {
			if (!isOnRequest) {
				// Trace with an interval of 3: after an answer the counter goes 0, 1, 2, 3 over
				// three ticks and the fourth tick sends the next request, so polls are about four
				// seconds apart plus the time the request takes.
				if (requestIntervalSeconds < 0 || requestIntervalSeconds >= Constant.SLOW_REQUEST_INTERVAL_SECONDS) {
					isOnRequest = true;
					requestIntervalSeconds = 0;
					CommonRequest.getCarState(new ResponseListener<CarStateResultModel>() {

						@Override
						public void onFail(CarStateResultModel theReturnModel) {
							// A failed request only clears the flag, so the loop tries again after
							// the next full interval.
							isOnRequest = false;
						}

						@Override
						public void onFinish(final CarStateResultModel theReturnModel) {
							isOnRequest = false;
							if (!theReturnModel.getResult()) {
								// A false result ends the service without telling PushHelper.
								stopSelf();
							} else {
								// Cancelled and unpaid orders stop polling and notify PushHelper.
								// On-pick and executing orders keep the service running. Any other
								// status is ignored.
								if (theReturnModel.getData().getStatus() == Constant.ORDER_CANCLED) {
									stopSelf();
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onOrderCanceled();
										}
									});
								} else if (theReturnModel.getData().getStatus() == Constant.ORDER_ONPICK) {
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onGoingToPassenger(theReturnModel);
										}
									});
								} else if (theReturnModel.getData().getStatus() == Constant.ORDER_ONEXECUTE) {
									// Null until onStartCommand sets them (after starting this thread) and again after onDestroy
									final Notification theNotification = feeNotification;
									final NotificationManager theNotificationManager = feeNotificationManager;
									if (theNotification != null && theNotificationManager != null) {
										// The fee line is formatted from the order's total amount.
										// Notifying under the same id replaces the previous fee
										// text instead of adding a new notification.
										theNotification.contentView.setTextViewText(R.id.notification_fee_content, String
												.format(ResourcesHelper.getString(R.string.detail_fee_single_Text), theReturnModel.getData().getTotalAmount()));
										theNotificationManager.notify(NOTIFICATION_ID, theNotification);
									}
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onReceivedPassenger(theReturnModel);
										}
									});
								} else if (theReturnModel.getData().getStatus() == Constant.ORDER_UNPAID) {
									stopSelf();
									UiThreadHandler.postOnceDelayed(new Runnable() {

										@Override
										public void run() {
											PushHelper.getInstance().onOrderFinished(theReturnModel);
										}
									});
								}
							}
						}
					}, orderId);
				} else {
					// The counter moves only while no request is in flight, by one per one-second
					// pass.
					requestIntervalSeconds++;
				}
			}
			try {
				// This one-second sleep is the tick that the interval counter measures.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// An interrupt only prints the stack trace; the loop keeps running until cancelled
				// is set.
				e.printStackTrace();
			}
		}
	}
}
