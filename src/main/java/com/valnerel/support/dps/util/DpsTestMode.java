package com.valnerel.support.dps.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnerel.launcher3.LauncherApplication;

/**
 * The push client's test mode, off unless switched on in the preferences "dps_test_mode": then it logs, and
 * talks to the test server named there instead of the saved addresses.
 */
public class DpsTestMode {
	private static final String PREFS = "dps_test_mode";

	private static SharedPreferences prefs() {
		return LauncherApplication.getLauncherAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isTestModeOn() {
		return prefs().getBoolean("on", false);
	}

	/** The test server's base URL, without "/main.do". */
	public static String getTestModeServerAdd() {
		return prefs().getString("server", "");
	}
}
