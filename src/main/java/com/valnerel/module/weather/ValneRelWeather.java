package com.valnerel.module.weather;

/**
 * A weather widget as the launcher sees it: it is handed the weather framework.
 */
public interface ValneRelWeather {

	enum WeatherMode {
		WEAHTER_UNKNOW,
		WEAHTER_SUNNY,
		WEAHTER_CLOUDY,
		WEAHTER_FOG,
		WEAHTER_SAND_STORM,
		WEAHTER_RAIN,
		WEAHTER_THUNDERSTORM,
		WEAHTER_SNOW
	}

	enum AppLinkStatusType {
		statusNone,
		statusDownloading,
		statusInstalling,
		statusPaused,
		statusMax,
		statusFinished
	}

	void setBingoWeatherFramework(Object weatherframwork);
}
