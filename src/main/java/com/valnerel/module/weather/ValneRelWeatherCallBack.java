package com.valnerel.module.weather;

import android.content.Context;

import org.json.JSONObject;

/**
 * The calls a weather widget makes on the launcher's weather framework.
 */
public interface ValneRelWeatherCallBack {

	void init();

	void registerObservers();

	void unRegisterObservers();

	boolean isWeatherServiceInstall();

	void refreshWeather();

	boolean isRefresh();

	void setRefresh(boolean isRefresh);

	void startDownLoad();

	void showTimeSet(Context context);

	void showWeatherDetailActivity(Context context);

	void setExtMessage(String msgkey, JSONObject result);
}
