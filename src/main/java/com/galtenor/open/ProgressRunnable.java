package com.galtenor.open;

import android.os.Message;

/** Moves the start screen's progress bar to 100% over FIRST_READY_TIME seconds, unless stopped. */
final class ProgressRunnable implements Runnable {
    final LBMain main;

    ProgressRunnable(LBMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        while (!main.stopProgress && main.iCount < 100) {
            try {
                Thread.sleep(main.FIRST_READY_TIME * 10L);
            } catch (InterruptedException e) {
                return;
            }
            main.iCount++;
            Message msg = main.handler.obtainMessage(22);
            msg.arg1 = main.iCount;
            main.handler.sendMessage(msg);
        }
    }
}
