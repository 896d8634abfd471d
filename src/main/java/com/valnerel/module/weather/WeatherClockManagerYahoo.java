package com.valnerel.module.weather;

import android.content.Context;

import com.valnerel.module.download.client.DownloadLinkView;
import com.valnerel.weather2s2.CityItem;

/**
 * The Yahoo (own weather server) backend. Not in service yet: it reports no weather service and no data.
 */
public class WeatherClockManagerYahoo {
	private static WeatherClockManagerYahoo mWeatherManager = null;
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
