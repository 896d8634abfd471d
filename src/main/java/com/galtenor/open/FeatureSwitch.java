package com.galtenor.open;

/** Optional features of the start screen; this build switches on neither the background image nor prestarting. */
final class FeatureSwitch {
    static boolean isEnabled(String feature) {
        return false;
    }
}
