package com.valnerel.support.dps.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.os.IBinder;
import android.util.Log;

import cn.net.valnerel.push.protocal.JobBase;

import com.valnerel.support.dps.job.widget.DpsEnhancedPopup;
import com.valnerel.support.dps.job.widget.Notifier;
import com.valnerel.support.dps.task.AppBaseTask;
import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.support.dps.util.DpsSettings;
import com.valnerel.support.dps.util.NetWorkUploadUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The push client's service, started with the launcher and by an alarm every LongInterval: each start polls
 * the push server, and the jobs that come back are recorded (their paVersions are not fetched again) and
 * carried out: settings are applied, the others are posted as notifications.
 */
public class DpsService extends Service implements RemoteRequestListener {
	private static final String TAG = "DpsService";
	private static final String ACTION_LONG_INTERVAL_CHANGED = "com.valnerel.intent.broadcast.LONG_INTERVAL_CHANGED";
	private static final long DEFAULT_INTERVAL = 86400;
	private RemoteRequester mRequester;

	private final BroadcastReceiver mIntervalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			scheduleAlarm();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mRequester = new RemoteRequester(this, this);
		NetWorkUploadUtil.setupWebAgentStr(this);
		registerReceiver(mIntervalReceiver, new IntentFilter(ACTION_LONG_INTERVAL_CHANGED));
		scheduleAlarm();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mIntervalReceiver);
		super.onDestroy();
	}

	/** The next polls, every LongInterval seconds of the config. */
	private void scheduleAlarm() {
		long interval = DEFAULT_INTERVAL;
		Cursor c = getContentResolver().query(DpsSettings.CONTENT_CONFIG_URI, new String[] {"LongInterval"}, null,
				null, null);
		if (c != null) {
			if (c.moveToFirst() && c.getLong(0) > 0) {
				interval = c.getLong(0);
			}
			c.close();
		}
		PendingIntent poll = PendingIntent.getService(this, 0, new Intent(this, DpsService.class), 0);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval * 1000,
				interval * 1000, poll);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mRequester.setAppBaseTask(new AppBaseTask(this));
		mRequester.run();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onRequestError(int errInState) {
		Log.w(TAG, "Push poll ended with error " + errInState);
	}

	@Override
	public void onFinishRequest(AppBaseTask task, DpsTaskNetworkAdapter adapter) {
		if (adapter == null) {
			return;
		}
		for (final JobBase job : adapter.getJobs()) {
			ContentValues known = new ContentValues();
			known.put("paVersion", job.getPaVersion());
			getContentResolver().insert(DpsSettings.CONTENT_HEADER_URI, known);
			if (JobBase.TYPE_SETTING.equals(job.getType())) {
				applySettings(job.getParams());
			} else {
				new Thread("dps job " + job.getPaVersion()) {
					@Override
					public void run() {
						notifyJob(job);
					}
				}.start();
			}
		}
	}

	/** The job's icons are fetched, then its notification is posted. */
	private void notifyJob(JobBase job) {
		HashMap<String, String> icons = new HashMap<String, String>();
		String name = "job_" + job.getPaVersion();
		icons.put(name, job.getIconUrl());
		icons.put(name + "_big", job.getBigIconUrl());
		RemoteDownloadIconThread fetch = new RemoteDownloadIconThread(icons);
		fetch.setContext(this);
		fetch.run();
		String icon = DpsEnvironment.getDownloadPath() + name + ".png";
		String bigIcon = DpsEnvironment.getDownloadPath() + name + "_big.png";
		Notifier notifier = new Notifier(this);
		notifier.setNotificationIcon(android.R.drawable.stat_notify_chat);
		String type = job.getType();
		if (JobBase.TYPE_DOWNLOAD.equals(type)) {
			notifier.notifyMessageWithDownload(job.getTitle(), job.getMessage(), job.getDownloadUrl(), icon,
					job.isSilent(), false, bigIcon);
		} else if (JobBase.TYPE_RUN_APP.equals(type)) {
			notifier.notifyMessageWithRunApp(job.getTitle(), job.getMessage(), job.getParams(), icon, bigIcon);
		} else if (JobBase.TYPE_POPUP.equals(type)) {
			Intent popup = new Intent(this, DpsEnhancedPopup.class);
			try {
				JSONObject params = new JSONObject(job.getParams());
				popup.putExtra("PARMS", params.getString("PARMS"));
				popup.putExtra("APPINFO", params.getString("APPINFO"));
				popup.putExtra("INSTALL", job.isSilent());
			} catch (JSONException e) {
				Log.w(TAG, "Bad popup job " + job.getParams(), e);
				return;
			}
			notifier.notifyMessageWithPopUp(job.getTitle(), job.getMessage(), popup, icon);
		} else {
			notifier.notifyMessage(job.getTitle(), job.getMessage(), job.getIntentUri(), icon);
		}
	}

	/** A settings job's params: a JSON object of config columns and their values. */
	private void applySettings(String params) {
		try {
			JSONObject settings = new JSONObject(params);
			ContentValues values = new ContentValues();
			for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
				String key = keys.next();
				values.put(key, settings.getString(key));
			}
			getContentResolver().update(DpsSettings.CONTENT_CONFIG_URI, values, null, null);
		} catch (JSONException e) {
			Log.w(TAG, "Bad settings job " + params, e);
		}
	}
}
