package com.valnerel.support.dps.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnerel.support.dps.util.DpsEnvironment;

/**
 * Asks before an app update is downloaded (action com.valnerel.support.dps.NOTIFICATION_DOWNLOAD_ALERT).
 */
public class DpsDownloadAlertActivity extends Activity implements View.OnClickListener {

	private int id(String name) {
		return DpsEnvironment.getResourceId(this, name, "id");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DpsEnvironment.getResourceId(this, "dps_notification_alert", "layout"));
		((TextView) findViewById(id("dps_notif_title"))).setText(getIntent().getStringExtra("NOTIFICATION_TITLE"));
		((TextView) findViewById(id("dps_notif_msg"))).setText(getIntent().getStringExtra("NOTIFICATION_MESSAGE"));
		findViewById(id("dps_download_btn")).setOnClickListener(this);
		findViewById(id("dps_cancel_btn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == id("dps_download_btn")) {
			Intent download = new Intent(getIntent());
			download.setAction("com.valnerel.intent.broadcast.DOWNLOAD_ALERT");
			download.setComponent(null);
			download.setFlags(0);
			download.putExtra("NOTIFICATION_TYPE", 0);
			new DpsAlertReceiver().onReceive(this, download);
		}
		finish();
	}
}
