package com.valnerel.module.weather;

/**
 * What the launcher's weather framework tells a weather widget.
 */
public interface ValneRelWeatherListener {

	void updateWeather(String weatherMode, int weatherModeId, String temerature, int tempMax, int tempMin, String city);

	void updateTime(String action);

	void setInvalidate(int type, int pecent);
}
