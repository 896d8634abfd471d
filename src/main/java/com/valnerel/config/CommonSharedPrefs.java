package com.valnerel.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnerel.launcher3.LauncherApplication;

/**
 * Named preference files of the app, read and written by key.
 */
public class CommonSharedPrefs {
    private static CommonSharedPrefs sInstance;
    private final Context mContext;

    private CommonSharedPrefs(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CommonSharedPrefs getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new CommonSharedPrefs(context);
        }
        return sInstance;
    }

    public static CommonSharedPrefs getInstance() {
        return getInstance(LauncherApplication.getLauncherAppContext());
    }

    public Prefs usePrefs(String name) {
        return new Prefs(mContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static class Prefs {
        private final SharedPreferences mPrefs;

        Prefs(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        public boolean getBoolean(String key, boolean defValue) {
            return mPrefs.getBoolean(key, defValue);
        }

        public void putBoolean(String key, boolean value) {
            mPrefs.edit().putBoolean(key, value).commit();
        }

        public String getString(String key, String defValue) {
            return mPrefs.getString(key, defValue);
        }

        public void putString(String key, String value) {
            mPrefs.edit().putString(key, value).commit();
        }
    }
}
