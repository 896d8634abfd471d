package com.valnerel.support.dps.util;

import android.content.Context;

public class DpsEnvironment {

	/** The id of the app's resource by name and type; 0 when there is none. */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
