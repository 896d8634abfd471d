/*
 * Provides one lazily created instance that reads and writes boolean flags in the private
 * "air_news" preferences file. Each getter returns true when its key has never been written, and
 * each setter commits the change synchronously. The flags cover image loading, the mobile-data
 * popup, drawer box and application visibility, and two ad SDK switches.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.content.SharedPreferences;

public class AirNewsSharedpreferences {

    private static AirNewsSharedpreferences sInstance = null;
    /**
     * Looked up again from the passed context on every call, so it only holds the most recent
     * lookup and shares no state between calls.
     */
    private SharedPreferences mSharedpf = null;

    private AirNewsSharedpreferences() {
    }

    /**
     * Created on first use and returned on every later call.
     */
    public static AirNewsSharedpreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AirNewsSharedpreferences();
        }
        return sInstance;
    }

    public void saveCurrentNeedLoadImage(Context context, boolean need) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedpf.edit();
        editor.putBoolean("air_news_need_load_image", need);
        // `commit` writes to storage before returning, so the new value is already saved when the
        // method ends.
        editor.commit();
    }

    public boolean getCurrentNeedLoadImage(Context context) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        // When the key has never been saved, images are treated as wanted.
        return mSharedpf.getBoolean("air_news_need_load_image", true);
    }

    /**
     * Read by the mobile-data popup check. It is written false when the user ticks the box and
     * confirms, which stops the popup from showing again.
     */
    public void setIsTrueOrFalsePoop(Context context, boolean need) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedpf.edit();
        editor.putBoolean("airnews_poop_needed", need);
        editor.commit();
    }

    public boolean getTrueOrFalsePoop(Context context) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        return mSharedpf.getBoolean("airnews_poop_needed", true);
    }

    /**
     * Drawer visibility flags. Like the others, they default to true until written.
     */
    public void setDrawerBoxShow(Context context, boolean need) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedpf.edit();
        editor.putBoolean("airnews_drawer_box_show", need);
        editor.commit();
    }

    public boolean getDrawerBoxShow(Context context) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        return mSharedpf.getBoolean("airnews_drawer_box_show", true);
    }

    public void setDrawerApplicationShow(Context context, boolean need) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedpf.edit();
        editor.putBoolean("airnews_drawer_application_show", need);
        editor.commit();
    }

    public boolean getDrawerApplicationShow(Context context) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        return mSharedpf.getBoolean("airnews_drawer_application_show", true);
    }

    /**
     * On/off switches for the two ad SDKs, both on until saved otherwise.
     */
    public void setSDKFaceBookEnable(Context context, boolean need) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedpf.edit();
        editor.putBoolean("airnews_sdk_face_book", need);
        editor.commit();
    }

    public boolean getSDKFaceBookEnable(Context context) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        return mSharedpf.getBoolean("airnews_sdk_face_book", true);
    }

    public void setSDKAdMobEnable(Context context, boolean need) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedpf.edit();
        editor.putBoolean("airnews_sdk_admob", need);
        editor.commit();
    }

    public boolean getSDKAdMobEnable(Context context) {
        mSharedpf = context.getSharedPreferences("air_news", Context.MODE_PRIVATE);
        return mSharedpf.getBoolean("airnews_sdk_admob", true);
    }
}
