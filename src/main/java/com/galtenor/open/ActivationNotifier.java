package com.galtenor.open;

import android.util.Log;

/**
 * Stand-in for the SDK's activation report (analytics, "activated" for a started app): nothing is sent.
 */
final class ActivationNotifier extends Thread {
    final GameUtil util;
    final int what;
    final String pkg;

    ActivationNotifier(GameUtil util, int what, String pkg) {
        this.util = util;
        this.what = what;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        Log.d("ActivationNotifier", "not reported: " + what + " " + pkg);
    }
}
