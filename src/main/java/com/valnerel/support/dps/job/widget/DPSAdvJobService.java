package com.valnerel.support.dps.job.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the "preload" ad job: this build loads no ads, so the job ends at once.
 */
public class DPSAdvJobService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
