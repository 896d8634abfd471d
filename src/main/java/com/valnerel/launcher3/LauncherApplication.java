package com.valnerel.launcher3;

import android.app.Application;
import android.content.Context;

public class LauncherApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getLauncherAppContext() {
        return sContext;
    }
}
