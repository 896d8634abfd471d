/*
 * Stand-in for the CM weather app's weather service (org.cyanogenmod.weather, another app): the current reading
 * of the user's city, in the unit the user chose. Runs and tests register it for the intent WeatherClockManagerCM
 * binds.
 */
package com.valnerel.stub;

import android.os.Bundle;

import org.cyanogenmod.weather.ICMWeatherService;

public class CMWeatherAppService extends ICMWeatherService.Stub {
    private Bundle mReading;

    public synchronized void setReading(String city, int high, int low, int current, int unit, int type) {
        mReading = new Bundle();
        mReading.putString("city", city);
        mReading.putInt("high", high);
        mReading.putInt("low", low);
        mReading.putInt("current", current);
        mReading.putInt("unit", unit);
        mReading.putInt("type", type);
    }

    @Override
    public synchronized Bundle getWeather() {
        return mReading == null ? null : new Bundle(mReading);
    }
}
