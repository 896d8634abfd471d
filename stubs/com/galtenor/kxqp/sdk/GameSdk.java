/*
 * Stand-in for the game plugin runtime (com.galtenor.kxqp.sdk), a host program that runs downloaded game jars
 * inside the app and can't be had: it is there (sdkExists), not a virtual machine, and runs no game; dexopt,
 * prestart, the starts and the state reports do nothing.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class GameSdk {
    private static final String TAG = "GameSdk";
    private static GameSdk instance;

    public static synchronized GameSdk getInstance() {
        if (instance == null) {
            instance = new GameSdk();
        }
        return instance;
    }

    public static boolean sdkExists(Context context) {
        return true;
    }

    public static boolean isRunningOnVm(Context context) {
        return false;
    }

    public void sdkInit(Context context) {
    }

    public void notifyState(int state) {
    }

    public boolean allowPreStart() {
        return false;
    }

    public void preStart(String apk) {
    }

    public void doDexOpt(String apk, String outDir, String libDir) {
        Log.d(TAG, "no dexopt for " + apk);
    }

    public void startApp(String apk, Bundle param) {
        Log.d(TAG, "no game runs: " + apk);
    }

    public void startApp(String apk, boolean onVm) {
        Log.d(TAG, "no game runs: " + apk);
    }
}
