package com.valnerel.module.weather;

/**
 * What the launcher gives a weather widget: the callback the widget calls, and where it listens.
 */
public interface ValneRelWeatherFramework {

	Object getBingoWeatherCallBack();

	void setBingoWeatherListener(Object bingoweatherlistener);
}
