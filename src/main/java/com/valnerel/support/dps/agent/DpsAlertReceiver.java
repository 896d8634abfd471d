package com.valnerel.support.dps.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnerel.support.dps.job.widget.DpsEnhancedPopup;
import com.valnerel.support.dps.util.DpsEnvironment;

import java.net.URISyntaxException;

/**
 * A tapped push notification (broadcast com.valnerel.intent.broadcast.DOWNLOAD_ALERT), by its NOTIFICATION_TYPE:
 * 0 downloads the app, 1 runs the app, 2 opens the recommendation popup.
 */
public class DpsAlertReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String target = intent.getStringExtra("NOTIFICATION_APP_DOWNLOAD_URL");
		switch (intent.getIntExtra("NOTIFICATION_TYPE", 0)) {
			case 0:
				if (target == null) { // a message with no link: nothing to download
					break;
				}
				Intent download = new Intent(context, DpsNotiAppDownloadService.class);
				download.setAction("com.valnerel.intent.serivce.DPS_NOTICE_DOWNLOAD_SERVICE");
				download.putExtra("appTitle", intent.getStringExtra("NOTIFICATION_TITLE"));
				download.putExtra("appDownloadUrl", DpsEnvironment.genDownloadUrlWithUID(context, target));
				download.putExtra("forceInstall", intent.getBooleanExtra("forceInstall", false));
				download.putExtra("appIconPath", intent.getStringExtra("appIconPath"));
				download.putExtra("appIconId", intent.getIntExtra("NOTIFICATION_APP_ICON_ID", 0));
				context.startService(download);
				break;
			case 1:
				if (target != null) {
					runApp(context, target);
				}
				break;
			case 2:
				Intent popup = new Intent(context, DpsEnhancedPopup.class);
				popup.putExtras(intent);
				popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(popup);
				break;
		}
	}

	/** The run params: an intent URI, or else a package to launch. */
	private static void runApp(Context context, String params) {
		Intent run = null;
		try {
			run = params.contains(":") ? Intent.parseUri(params, 0)
					: context.getPackageManager().getLaunchIntentForPackage(params);
		} catch (URISyntaxException e) {
			run = null;
		}
		if (run != null) {
			run.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(run);
		}
	}
}
