package com.galtenor.open;

/** Opens the main activity that was waiting for the remote side to be ready. */
final class WaitRemoteTask implements Runnable {
    final LBMain main;

    WaitRemoteTask(LBMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        if (main.needStartMain) {
            main.needStartMain = false;
            main.startMainActivity(null);
        }
    }
}
