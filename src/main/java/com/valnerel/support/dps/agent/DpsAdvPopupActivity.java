package com.valnerel.support.dps.agent;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the "advpopup" ad activity (action com.valnerel.support.dps.advpopup): this build shows no ads,
 * so it closes at once.
 */
public class DpsAdvPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
