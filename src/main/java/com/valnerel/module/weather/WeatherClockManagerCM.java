package com.valnerel.module.weather;

import android.content.Context;

import com.valnerel.module.download.client.DownloadLinkView;

/**
 * The CM weather app backend. Not in service yet: it reports no weather service and no data.
 */
public class WeatherClockManagerCM {
	private static WeatherClockManagerCM mWeatherManager = null;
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
	}

	public void registerObservers(Context context, UpdateWeatherTimeListener listener) {
	}

	public void unregisterObservers(Context context, UpdateWeatherTimeListener listener) {
	}

	public boolean isWeatherServiceInstall() {
		return false;
	}

	public void refreshWeather() {
	}

	public boolean isRefresh() {
		return mIsRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		mIsRefresh = isRefresh;
	}

	public void showTimeSet(Context context) {
	}

	public void showWeatherDetailActivity(Context context) {
	}
}
