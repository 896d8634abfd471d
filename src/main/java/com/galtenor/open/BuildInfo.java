/*
 * Gathers build and channel details into a string map: the OTA version under vername, the version
 * code, and the main and sub channel ids from manifest meta-data. When an SDK class can be reached
 * by reflection, it also adds that class's platform type and OTA version. Each lookup falls back
 * to a default instead of failing the whole call.
 */
package com.galtenor.open;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class BuildInfo {
    public static BuildInfo instance = null;

    public static Map getBuildInfo(Context context) {
        Map map = new HashMap();
        map.put("vername", getVersionName(context));
        map.put("vercode", String.valueOf(getVersionCode(context)));
        map.put("apkmainch", String.valueOf(getMainChannelId(context)));
        map.put("apksubch", String.valueOf(getSubChannelId(context)));
        // The class is loaded without initialising it. If it or any method is missing, the
        // exception is printed and the reflection keys are left out, while keys put earlier
        // remain, including platform when only getOTAVersion failed.
        try {
            Class<?> clazz = Class.forName("com.galtenor.kxqp.sdk.GameUtilBuild", false, context.getApplicationContext().getClassLoader());
            Method method = clazz.getDeclaredMethod("getIntance", new Class[0]);
            method.setAccessible(true);
            Object utilObj = method.invoke(null, new Object[0]);
            Method getType = clazz.getDeclaredMethod("getPlatformType", Context.class);
            getType.setAccessible(true);
            String platformType = (String) getType.invoke(utilObj, context);
            map.put("platform", platformType);
            Method getOtaVer = clazz.getDeclaredMethod("getOTAVersion", new Class[0]);
            getOtaVer.setAccessible(true);
            int otaVer = ((Integer) getOtaVer.invoke(utilObj, new Object[0])).intValue();
            map.put("otaver", String.valueOf(otaVer));
            Log.d("BuildInfo", "platform=" + platformType + ", otaver=" + otaVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * vername holds the OTAVersion meta-data as text, so a missing value yields "0".
     */
    private static String getVersionName(Context context) {
        String ver = "";
        try {
            int otaver = getOtaVersion(context);
            ver = String.valueOf(otaver);

            if (ver == null || ver.length() <= 0) {
                ver = "";
            }
        } catch (Exception e) {
        }
        return ver;
    }

    /**
     * Falls back to 0 when the package lookup fails.
     */
    private static int getVersionCode(Context context) {
        int vc = 0;
        try {
            vc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vc;
    }

    private static int getMainChannelId(Context context) {
        int channelId = 0;
        try {
            // A missing metaData bundle throws and is caught, and a missing key makes getInt
            // return 0, so both cases give channel 0.
            channelId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("MainChId");
        } catch (Exception e) {
        }
        return channelId;
    }

    private static int getSubChannelId(Context context) {
        int channelId = 0;
        try {
            channelId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("SubChId");
        } catch (Exception e) {
        }
        return channelId;
    }

    /**
     * Only a missing package or a missing metaData bundle are caught here; other exceptions reach
     * getVersionName, which swallows them and returns "".
     */
    private static int getOtaVersion(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("OTAVersion");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }
        return version;
    }
}
