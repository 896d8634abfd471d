package com.valnerel.launcher3;

import android.content.ComponentName;
import android.text.TextUtils;
import android.util.Log;

/**
 * Decides which apps the launcher shows; the class is named by R.string.app_filter_class.
 */
public class AppFilter {
    private static final String TAG = "AppFilter";

    public static AppFilter loadByName(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return (AppFilter) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Bad AppFilter class " + className, e);
            return null;
        }
    }

    public void loadHiddenAppList(LauncherAppState appState) {
    }

    public boolean shouldShowApp(ComponentName app) {
        return true;
    }
}
