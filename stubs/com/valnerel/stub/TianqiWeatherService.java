/*
 * Stand-in for the 2345 weather app's weather service (com.tianqi2345, another app): the cities the user added,
 * one of them marked as the located one, and the weather of each area id. Runs and tests register it for the
 * intent WeatherClockManager2345 binds.
 */
package com.valnerel.stub;

import android.os.RemoteException;

import com.tianqi2345.aidl.WeatherAIDL;
import com.tianqi2345.aidl.WeatherData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TianqiWeatherService extends WeatherAIDL.Stub {
    private final ArrayList<Map<String, String>> mCities = new ArrayList<Map<String, String>>();
    private final HashMap<Integer, WeatherData> mWeather = new HashMap<Integer, WeatherData>();

    /** Adds a city the user chose; the located one is marked so. temp is "min~max℃". */
    public synchronized void addCity(int areaId, String name, boolean located, String weather, String temp) {
        HashMap<String, String> city = new HashMap<String, String>();
        city.put("areaId", String.valueOf(areaId));
        city.put("name", name);
        city.put("isLocation", located ? "yes" : "no");
        mCities.add(city);
        setWeather(areaId, weather, temp);
    }

    public synchronized void setWeather(int areaId, String weather, String temp) {
        for (Map<String, String> city : mCities) {
            if (city.get("areaId").equals(String.valueOf(areaId))) {
                mWeather.put(areaId, new WeatherData(city.get("name"), weather, temp));
            }
        }
    }

    @Override
    public synchronized List getUserAddCitys() throws RemoteException {
        return new ArrayList<Map<String, String>>(mCities);
    }

    @Override
    public synchronized WeatherData getWeatherData(int areaId) {
        return mWeather.get(areaId);
    }
}
