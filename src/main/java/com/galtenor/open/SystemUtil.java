package com.galtenor.open;

/** Whether the app's start screen has come up in this process (then the system counts as ready). */
final class SystemUtil {
    private static boolean ready;

    static void init() {
        ready = true;
    }

    static boolean isSystemReady() {
        return ready;
    }
}
