package com.valnerel.module.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valnerel.module.download.client.DownloadLinkView;
import com.valnerel.weather2s2.CityItem;
import com.valnerel.weather2s2.WeatherProvider;
import com.valnerel.weather2s2.WeatherTask;

import java.util.ArrayList;

/**
 * The Yahoo backend: the stored city's forecast, fetched from the vendor weather server when it is no longer
 * valid (WeatherTask), kept in WeatherProvider and told to the listeners.
 */
public class WeatherClockManagerYahoo implements WeatherTask.WeatherTaskListener {
	private static WeatherClockManagerYahoo mWeatherManager = null;
	private final ArrayList<UpdateWeatherTimeListener> mUpdateWeatherTimeListeners = new ArrayList<UpdateWeatherTimeListener>();
	private Context mContext;
	private boolean mIsRefresh = false;

	public interface UpdateWeatherTimeListener {
		public void updateTime(String action);

		public void updateWeather(WeatherDataForUpdate data);
	}

	public interface NewDownloadListener {
		public void setInvalidate(DownloadLinkView status);
	}

	/** A city's forecast as the widget is told it. */
	public static class WeatherDataForUpdate {
		public CityItem weather;

		public CityItem getWeatherInfo() {
			return weather;
		}
	}

	public static WeatherClockManagerYahoo getInstance() {
		if (mWeatherManager == null) {
			mWeatherManager = new WeatherClockManagerYahoo();
		}
		return mWeatherManager;
	}

	public void init(Context context) {
		mContext = context;
	}

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("city_update".equals(intent.getAction())) {
				loadWeather(true);
			} else {
				for (UpdateWeatherTimeListener listener : mUpdateWeatherTimeListeners) {
					listener.updateTime(intent.getAction());
				}
			}
		}
	};

	public void registerObservers(Context context, UpdateWeatherTimeListener listener) {
		mUpdateWeatherTimeListeners.add(listener);
		if (mUpdateWeatherTimeListeners.size() == 1) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction("city_update");
			context.registerReceiver(mIntentReceiver, filter);
		}
		loadWeather(false);
	}

	public void unregisterObservers(Context context, UpdateWeatherTimeListener listener) {
		mUpdateWeatherTimeListeners.remove(listener);
		if (mUpdateWeatherTimeListeners.size() == 0) {
			context.unregisterReceiver(mIntentReceiver);
		}
	}

	/** The default city's forecast: the stored one while it is valid, otherwise fetched. */
	private void loadWeather(boolean refresh) {
		CityItem city = null;
		for (CityItem item : WeatherProvider.getExistedCity(false)) {
			if (city == null || item.isDefault == 1) {
				city = item;
			}
		}
		if (city == null) {
			onGetWeatherSettings(mContext, null);
		} else if (!refresh && city.validTime > System.currentTimeMillis() && CityItem.checkItemValid(city)) {
			onGetWeatherSettings(mContext, city);
		} else {
			new WeatherTask(mContext, this, city, refresh);
		}
	}

	@Override
	public void onGetWeatherSettings(Context context, CityItem city) {
		mIsRefresh = false;
		WeatherDataForUpdate data = null;
		if (city != null) {
			data = new WeatherDataForUpdate();
			data.weather = city;
		}
		for (UpdateWeatherTimeListener listener : mUpdateWeatherTimeListeners) {
			listener.updateWeather(data);
		}
	}

	/** The forecasts come from the launcher's own server. */
	public boolean isWeatherServiceInstall() {
		return true;
	}

	public void refreshWeather() {
		mIsRefresh = true;
		loadWeather(true);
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

	/** There is no weather app behind this backend to show details in. */
	public void showWeatherDetailActivity(Context context) {
	}
}
