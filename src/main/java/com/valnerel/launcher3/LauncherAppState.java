package com.valnerel.launcher3;

import android.content.ComponentName;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Set;

/**
 * The launcher's process-wide state: its context, grid, hidden apps and image loader.
 */
public class LauncherAppState {
    public static final String SHARED_PREFERENCES_KEY = "com.valnerel.launcher3.prefs";
    public static final String HIDDEN_APPS_KEY = "hidden_apps";

    private static LauncherAppState INSTANCE;

    private final DynamicGrid mDynamicGrid = new DynamicGrid();
    private ImageLoader mImageLoader;

    public static synchronized LauncherAppState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState();
        }
        return INSTANCE;
    }

    public static Context getContext() {
        return LauncherApplication.getLauncherAppContext();
    }

    public DynamicGrid getDynamicGrid() {
        return mDynamicGrid;
    }

    /** The components kept out of the launcher, stored as flattened names. */
    public ArrayList<ComponentName> getHiddenAppList() {
        ArrayList<ComponentName> hidden = new ArrayList<ComponentName>();
        Set<String> names = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getStringSet(HIDDEN_APPS_KEY, null);
        if (names != null) {
            for (String name : names) {
                ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    hidden.add(cn);
                }
            }
        }
        return hidden;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
            mImageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        }
        return mImageLoader;
    }
}
