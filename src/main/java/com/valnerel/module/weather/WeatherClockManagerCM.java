package com.valnerel.module.weather;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.valnerel.module.download.client.DownloadLinkView;
import com.valnerel.support.compat.Util;

import org.cyanogenmod.weather.ICMWeatherService;

import java.util.ArrayList;

/**
 * The CM backend: the reading of the CM weather app's service, told to the listeners when it connects, on a
 * refresh and on a city update.
 */
public class WeatherClockManagerCM {
	public static final String WEATHER_SERVICE_PACKAGE = "org.cyanogenmod.weather";
	private static WeatherClockManagerCM mWeatherManager = null;
	private final ArrayList<UpdateWeatherTimeListener> mUpdateWeatherTimeListeners = new ArrayList<UpdateWeatherTimeListener>();
	private ICMWeatherService mWeatherService = null;
	private boolean mServiceBound = false;
	private boolean mWeatherServiceInstalled = false;
	private boolean mIsRefresh = false;

	public interface UpdateWeatherTimeListener {
		public void updateTime(String action);

		public void updateWeather(CMWeatherData data);
	}

	public interface NewDownloadListener {
		public void setInvalidate(DownloadLinkView status);
	}

	public static WeatherClockManagerCM getInstance() {
		if (mWeatherManager == null) {
			mWeatherManager = new WeatherClockManagerCM();
		}
		return mWeatherManager;
	}

	public void init(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WEATHER_SERVICE_PACKAGE, 0);
			mWeatherServiceInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			mWeatherServiceInstalled = false;
		}
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mWeatherService = ICMWeatherService.Stub.asInterface(service);
			readWeather();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mWeatherService = null;
		}
	};

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("city_update".equals(intent.getAction())) {
				readWeather();
			} else {
				for (UpdateWeatherTimeListener listener : mUpdateWeatherTimeListeners) {
					listener.updateTime(intent.getAction());
				}
			}
		}
	};

	public void registerObservers(Context context, UpdateWeatherTimeListener listener) {
		mUpdateWeatherTimeListeners.add(listener);
		if (mUpdateWeatherTimeListeners.size() > 1) {
			readWeather();
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction("city_update");
		context.registerReceiver(mIntentReceiver, filter);
		Intent service = Util.getExplicitIntent(context, new Intent(ICMWeatherService.ACTION), false);
		if (mWeatherServiceInstalled && service != null) {
			mServiceBound = context.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void unregisterObservers(Context context, UpdateWeatherTimeListener listener) {
		mUpdateWeatherTimeListeners.remove(listener);
		if (mUpdateWeatherTimeListeners.size() == 0) {
			context.unregisterReceiver(mIntentReceiver);
			if (mServiceBound) {
				context.unbindService(mConnection);
				mServiceBound = false;
				mWeatherService = null;
			}
		}
	}

	private void readWeather() {
		CMWeatherData data = null;
		try {
			Bundle reading = mWeatherService == null ? null : mWeatherService.getWeather();
			if (reading != null) {
				data = new CMWeatherData(reading.getString("city"), reading.getInt("high"), reading.getInt("low"),
						reading.getInt("current"), reading.getInt("unit"), reading.getInt("type"));
			}
		} catch (RemoteException e) {
			Log.e("WeatherClockManagerCM", "No reading from the CM weather app", e);
		}
		mIsRefresh = false;
		for (UpdateWeatherTimeListener listener : mUpdateWeatherTimeListeners) {
			listener.updateWeather(data);
		}
	}

	public boolean isWeatherServiceInstall() {
		return mWeatherServiceInstalled;
	}

	public void refreshWeather() {
		mIsRefresh = true;
		readWeather();
	}

	public boolean isRefresh() {
		return mIsRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		mIsRefresh = isRefresh;
	}

	public void showTimeSet(Context context) {
		WeatherClockManager2345.getInstance().showTimeSet(context);
	}

	public void showWeatherDetailActivity(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEATHER_SERVICE_PACKAGE);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
