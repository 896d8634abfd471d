/*
 * Marker annotation with no elements, kept in Javadoc and tagged with TargetApi for API level 17.
 */
package com.valnerel.widget.airnews.webviewutils;

import android.annotation.TargetApi;
import android.os.Build;

import java.lang.annotation.Documented;

@Documented
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public @interface JavaScriptInterface {
}
