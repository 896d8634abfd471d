package com.valnerel.support.dps.util;

import android.content.Context;

/**
 * Stand-in for the Google Play services advertising-id client: this build has no advertising id, so callers
 * take their "no id" path.
 */
public class GoogleAdID {

	public static class AdInfo {
		public String getId() {
			return null;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		throw new Exception("No advertising id service");
	}
}
