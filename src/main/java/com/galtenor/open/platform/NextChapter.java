package com.galtenor.open.platform;

import android.app.Activity;

/** The download/update progress screen (broadcast <pkg>.action.NextChapter.Download starts its download). */
public class NextChapter extends Activity {
}
