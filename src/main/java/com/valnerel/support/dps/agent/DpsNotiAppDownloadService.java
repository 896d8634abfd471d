package com.valnerel.support.dps.agent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.util.AppOsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a pushed app (action com.valnerel.intent.serivce.DPS_NOTICE_DOWNLOAD_SERVICE) with its progress in a
 * notification, then hands the APK to the installer.
 */
public class DpsNotiAppDownloadService extends Service {

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent == null || intent.getStringExtra("appDownloadUrl") == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread("dps download") {
			@Override
			public void run() {
				download(intent);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private int id(String name) {
		return DpsEnvironment.getResourceId(this, name, "id");
	}

	private void download(Intent intent) {
		String url = intent.getStringExtra("appDownloadUrl");
		String title = intent.getStringExtra("appTitle");
		int notificationId = url.hashCode();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = intent.getIntExtra("appIconId", android.R.drawable.stat_sys_download);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getPackageName(),
				DpsEnvironment.getResourceId(this, "dps_download_notification_progress", "layout"));
		notification.contentView.setTextViewText(id("download_name_text"), title);
		File apk = new File(DpsEnvironment.getDownloadFilePath(url) + ".apk");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			int total = connection.getContentLength();
			apk.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int shown = -1;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != shown) {
						shown = percent;
						notification.contentView.setProgressBar(id("download_progressbar"), 100, percent, total <= 0);
						nm.notify(notificationId, notification);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			nm.cancel(notificationId);
			AppOsUtil.installApk(this, apk.getPath(), intent.getBooleanExtra("forceInstall", false));
		} catch (Exception e) {
			apk.delete();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView.setTextViewText(id("download_name_text"),
					getString(DpsEnvironment.getResourceId(this, "dps_msg_download_failed", "string")));
			nm.notify(notificationId, notification);
		}
	}
}
