/* Stand-in for the Flurry analytics SDK: it records nothing and sends nothing. */
package com.flurry.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class FlurryAgent {

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }

    public static void onStartSession(Activity activity) {
    }

    public static void onEndSession(Activity activity) {
    }

    public static void logEvent(String event) {
    }

    public static void logEvent(String event, Map<String, String> params) {
    }

    public static void onEvent(String event, Map<String, String> params) {
    }
}
