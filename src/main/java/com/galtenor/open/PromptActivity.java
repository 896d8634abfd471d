package com.galtenor.open;

import android.app.Activity;

/** The update prompt that a component update found in the background opens (extras detail, dataConnection). */
public class PromptActivity extends Activity {
}
