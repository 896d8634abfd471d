package com.valnerel.module.weather;

/**
 * A CM weather reading: the city, the temperatures in their unit (0 = °F, 1 = °C) and the weather type 1..18.
 */
public class CMWeatherData {
	private String mCityName;
	private int mTemperatureHigh;
	private int mTemperatureLow;
	private int mCurrentTemperature;
	private int mTemperatureUnit;
	private int mWeatherType;

	public CMWeatherData(String cityName, int high, int low, int current, int unit, int weatherType) {
		mCityName = cityName;
		mTemperatureHigh = high;
		mTemperatureLow = low;
		mCurrentTemperature = current;
		mTemperatureUnit = unit;
		mWeatherType = weatherType;
	}

	public String getCityName() {
		return mCityName;
	}

	public int getTemperaturehigh() {
		return mTemperatureHigh;
	}

	public int getTemperaturelow() {
		return mTemperatureLow;
	}

	public int getCurrentTemperature() {
		return mCurrentTemperature;
	}

	public int getTemperatureunit() {
		return mTemperatureUnit;
	}

	public int getWeatherType() {
		return mWeatherType;
	}
}
