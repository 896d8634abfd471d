package com.valnerel.support.dps.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.net.valnerel.push.protocal.JobBase;

import com.valnerel.support.dps.task.AppBaseTask;
import com.valnerel.support.dps.util.DpsSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The push client's service: each start polls the push server, and the jobs that come back are recorded
 * (their paVersions are not fetched again) and carried out.
 */
public class DpsService extends Service implements RemoteRequestListener {
	private static final String TAG = "DpsService";
	private RemoteRequester mRequester;

	@Override
	public void onCreate() {
		super.onCreate();
		mRequester = new RemoteRequester(this, this);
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
		for (JobBase job : adapter.getJobs()) {
			ContentValues known = new ContentValues();
			known.put("paVersion", job.getPaVersion());
			getContentResolver().insert(DpsSettings.CONTENT_HEADER_URI, known);
			if (JobBase.TYPE_SETTING.equals(job.getType())) {
				applySettings(job.getParams());
			}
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
