/*
 * Downloads an update APK into a fixed folder on external storage, shows its progress in a
 * foreground notification, and opens the package installer on success. onStartCommand builds the
 * target path from the intent's URL and version name and passes an AjaxCallBack to
 * CommonRequest.download. The callback's onStart creates the notification and onLoading rewrites
 * its percentage. onSuccess and onFailure drop foreground state, leave a final notification under
 * the same id and stop the service. Start commands after the first are ignored until onDestroy
 * resets the flag.
 */
package com.welsavio.dzzc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.FileUtil;
import com.welsavio.common.util.Utils;
import com.welsavio.dzzc.R;

import java.io.File;
import java.text.NumberFormat;

import net.tsz.afinal.http.AjaxCallBack;

public class DownloadUpdateService extends Service {

	/**
	 * Read and written only in the lifecycle methods, which run on the main thread.
	 */
	private boolean cancelled = true;
	private String downloadUrl;
	private String fileName;
	/**
	 * Created in onStart; onLoading, onSuccess and onFailure all depend on onStart having run
	 * first.
	 */
	private Notification updateNotification;
	private NotificationManager updateNotificationManager;
	private PendingIntent updatePendingIntent;
	private final static int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (cancelled) {
			cancelled = false;
			downloadUrl = intent.getStringExtra(Constant.UPDATE_DOWNLOAD_URLNAME);
			// The file name is a fixed prefix plus the version name extra, so a given version
			// always maps to the same path.
			fileName = "示例约车" + intent.getStringExtra(Constant.UPDATE_DOWNLOAD_VERSIONNAME);
			// The folder is created before the download so the file can be written. fileFullName
			// joins the SD path, the folder, a separator, the name and .apk.
			FileUtil.mkDir(Utils.getSDCardPath() + Constant.DOWNLOAD_VERSION_DIR);
			String fileFullName = Utils.getSDCardPath() + Constant.DOWNLOAD_VERSION_DIR + File.separator + fileName + ".apk";

			AjaxCallBack<File> theAjaxCallBack = new AjaxCallBack<File>() {

				@Override
				public void onStart() {
					updateNotification = new Notification();
					updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					updateNotification.icon = R.drawable.ic_launcher;
					updateNotification.tickerText = ResourcesHelper.getString(R.string.download_update_text);
					// Gives the progress notification a PendingIntent that wraps an empty Intent;
					// onSuccess replaces it with the installer intent.
					updatePendingIntent = PendingIntent.getActivity(DownloadUpdateService.this, 0, new Intent(), 0);
					updateNotification.setLatestEventInfo(DownloadUpdateService.this, fileName, ResourcesHelper.getString(R.string.download_update_ratio) + "0%", updatePendingIntent);
					// startForeground shows the notification and keeps the service in the
					// foreground for the whole download.
					DownloadUpdateService.this.startForeground(NOTIFICATION_ID, updateNotification);
				}

				@Override
				public void onLoading(long count, long current) {
					// A percent format multiplies by 100. With at least two integer digits and
					// exactly two fraction digits, 500 of 2000 bytes shows 25.00% and 50 of 2000
					// shows 02.50% in an English locale.
					NumberFormat theFormat = NumberFormat.getPercentInstance();
					theFormat.setMinimumIntegerDigits(2);
					theFormat.setMinimumFractionDigits(2);
					theFormat.setMaximumFractionDigits(2);
					// A total of zero or less shows 00.00% instead of dividing by zero.
					String theRatio = theFormat.format(count > 0 ? (double) current / (double) count : 0);
					updateNotification.setLatestEventInfo(DownloadUpdateService.this, fileName, ResourcesHelper.getString(R.string.download_update_ratio) + theRatio, updatePendingIntent);
					// Calling startForeground again with the same id updates the shown
					// notification in place.
					DownloadUpdateService.this.startForeground(NOTIFICATION_ID, updateNotification);
				}

				@Override
				public void onSuccess(File theFile) {
					// Foreground state is dropped first and the notification is posted again
					// through notify, so the completion notice stays after the service stops.
					DownloadUpdateService.this.stopForeground(true);
					Uri data = Uri.fromFile(theFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					// FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a
					// Service, not from an Activity.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(data, "application/vnd.android.package-archive");
					// Tapping the completion notification also opens the installer for the
					// downloaded file, besides the installer started below.
					updatePendingIntent = PendingIntent.getActivity(DownloadUpdateService.this, 0, installIntent, 0);
					updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
					updateNotification.setLatestEventInfo(DownloadUpdateService.this, fileName, ResourcesHelper.getString(R.string.download_update_complete), updatePendingIntent);
					updateNotificationManager.notify(NOTIFICATION_ID, updateNotification);
					startActivity(installIntent);
					stopSelf();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					DownloadUpdateService.this.stopForeground(true);
					// With a null content intent, tapping the failure notice does nothing.
					updateNotification.setLatestEventInfo(DownloadUpdateService.this, fileName, ResourcesHelper.getString(R.string.download_update_fail), null);
					updateNotificationManager.notify(NOTIFICATION_ID, updateNotification);
					stopSelf();
				}
			};
			// Asks the library for onLoading progress callbacks at a 500 ms rate.
			theAjaxCallBack.progress(true, 500);
			CommonRequest.download(downloadUrl, fileFullName, theAjaxCallBack);
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Drops foreground state even when the download never finished, for example when the
		// service is stopped early.
		this.stopForeground(true);
		cancelled = true;
		super.onDestroy();
	}
}
