package com.valnerel.launcher3;

import android.app.Application;
import android.content.Context;

import com.galtenor.open.GameUtil;

public class LauncherApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // The game SDK disables the app's providers while it conveys a new version: this start enables them again.
        if (getSharedPreferences("excl_lb_gameInfo", Context.MODE_MULTI_PROCESS).getBoolean("pro_disabled", false)) {
            GameUtil.getInstance().setContext(this);
            GameUtil.getInstance().checkProviders(false);
        }
    }

    public static Context getLauncherAppContext() {
        return sContext;
    }
}
