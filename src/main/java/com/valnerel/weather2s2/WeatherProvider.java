package com.valnerel.weather2s2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnerel.launcher3.LauncherApplication;

import java.util.ArrayList;

/**
 * The stored cities and their forecasts, one row a city, in the columns CityItem names.
 */
public class WeatherProvider extends SQLiteOpenHelper {
    private static final String TABLE = "weather";
    private static WeatherProvider sInstance;
    private static Context sContext;

    private WeatherProvider(Context context) {
        super(context, "weather.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        Context context = LauncherApplication.getLauncherAppContext();
        if (sInstance == null || sContext != context) {
            sContext = context;
            sInstance = new WeatherProvider(context);
        }
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + CityItem._ID + " INTEGER PRIMARY KEY," + CityItem.CITYNAME + " TEXT,"
                + CityItem.CITYCODE + " INTEGER," + CityItem.WEATHER_TYPE + " INTEGER," + CityItem.DATE + " TEXT,"
                + CityItem.IMGTITLE1 + " INTEGER," + CityItem.IMGTITLE2 + " INTEGER," + CityItem.IMGTITLE3 + " INTEGER,"
                + CityItem.LUNAR + " TEXT," + CityItem.SUGGEST + " TEXT," + CityItem.ISDEFAULT + " INTEGER,"
                + CityItem.TEMPD1 + " TEXT," + CityItem.TEMPD2 + " TEXT," + CityItem.TEMPD3 + " TEXT,"
                + CityItem.WEATHERD1 + " TEXT," + CityItem.WEATHERD2 + " TEXT," + CityItem.WEATHERD3 + " TEXT,"
                + CityItem.WINDD1 + " TEXT," + CityItem.WINDD2 + " TEXT," + CityItem.WINDD3 + " TEXT,"
                + CityItem.VALIDTIME + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(CityItem item) {
        ContentValues values = new ContentValues();
        values.put(CityItem.CITYNAME, item.city_name);
        values.put(CityItem.CITYCODE, item.city_code);
        values.put(CityItem.WEATHER_TYPE, item.mWeatherType);
        values.put(CityItem.DATE, item.mDate);
        values.put(CityItem.IMGTITLE1, item.mImgTitle1);
        values.put(CityItem.IMGTITLE2, item.mImgTitle2);
        values.put(CityItem.IMGTITLE3, item.mImgTitle3);
        values.put(CityItem.LUNAR, item.mLunar);
        values.put(CityItem.SUGGEST, item.mSuggest);
        values.put(CityItem.ISDEFAULT, item.isDefault);
        values.put(CityItem.TEMPD1, item.mTemp1);
        values.put(CityItem.TEMPD2, item.mTemp2);
        values.put(CityItem.TEMPD3, item.mTemp3);
        values.put(CityItem.WEATHERD1, item.mWeather1);
        values.put(CityItem.WEATHERD2, item.mWeather2);
        values.put(CityItem.WEATHERD3, item.mWeather3);
        values.put(CityItem.WINDD1, item.mWind1);
        values.put(CityItem.WINDD2, item.mWind2);
        values.put(CityItem.WINDD3, item.mWind3);
        values.put(CityItem.VALIDTIME, item.validTime);
        return values;
    }

    /** The stored cities, in the order they were added; only those whose forecast is still valid when asked. */
    public static ArrayList<CityItem> getExistedCity(boolean onlyValid) {
        ArrayList<CityItem> cities = new ArrayList<CityItem>();
        Cursor c = db().query(TABLE, null, null, null, null, null, CityItem._ID);
        try {
            while (c.moveToNext()) {
                CityItem item = new CityItem();
                CityItem.readItemFromDb(item, c);
                if (!onlyValid || item.validTime > System.currentTimeMillis()) {
                    cities.add(item);
                }
            }
        } finally {
            c.close();
        }
        return cities;
    }

    public static void addWeather(CityItem item) {
        item.id = db().insert(TABLE, null, values(item));
    }

    public static void updateWeather(Context context, CityItem item) {
        db().update(TABLE, values(item), CityItem._ID + "=" + item.id, null);
    }
}
