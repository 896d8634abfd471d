package com.valnerel.module.weather;

/**
 * The state of a download shown by a weather widget.
 */
public interface ValneRelDownloadLink {

	ValneRelWeather.AppLinkStatusType getStatus();

	int getCurrentPecent();

	void setStatus(ValneRelWeather.AppLinkStatusType statusType);

	void setCurrentPecent(int pecent);
}
