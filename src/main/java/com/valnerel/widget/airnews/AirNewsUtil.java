package com.valnerel.widget.airnews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnerel.util.StringUtil;

public class AirNewsUtil {

    public static boolean isNetworkAvailable(Context context) {
        return AirNewsNetManager.checkNetworkAvailable(context);
    }

    /** Whether the data goes over a connected Wi-Fi network. */
    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static String[] splitArray(String src, String splitter) {
        return StringUtil.splitArray(src, splitter);
    }
}
