/*
 * Handles theme broadcasts. When a ThemeManager instance exists and the action equals
 * ACTION_APPLY_THEME, it reads the "path" extra and passes it to applyTheme.
 */
package com.valnerel.launcher3.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApplyThemeReceiver extends BroadcastReceiver{
	public final static String ACTION_APPLY_THEME = "theme_apply_broadcast";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final ThemeManager thm = ThemeManager.get();
		if(thm != null) {
			if(ACTION_APPLY_THEME.equals(action)) {
				// The broadcast must carry extras; if the "path" key is absent, null is passed to
				// applyTheme.
				String path = intent.getExtras().getString("path");
				thm.applyTheme(path);
			} else if(Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			}
		}
	}

}
