/* Stand-in for the 2345 weather app's AIDL data type (com.tianqi2345, another app): one area's weather. */
package com.tianqi2345.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherData implements Parcelable {
    private final String mAreaName;
    private final String mCurrWeather;
    private final String mTemp;

    /** temp is "min~max℃". */
    public WeatherData(String areaName, String currWeather, String temp) {
        mAreaName = areaName;
        mCurrWeather = currWeather;
        mTemp = temp;
    }

    public String getAreaName() {
        return mAreaName;
    }

    public String getCurrWeather() {
        return mCurrWeather;
    }

    public String getTemp() {
        return mTemp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAreaName);
        dest.writeString(mCurrWeather);
        dest.writeString(mTemp);
    }

    public static final Parcelable.Creator<WeatherData> CREATOR = new Parcelable.Creator<WeatherData>() {
        public WeatherData createFromParcel(Parcel source) {
            return new WeatherData(source.readString(), source.readString(), source.readString());
        }

        public WeatherData[] newArray(int size) {
            return new WeatherData[size];
        }
    };
}
