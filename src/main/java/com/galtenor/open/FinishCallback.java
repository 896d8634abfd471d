package com.galtenor.open;

import android.util.Log;

final class FinishCallback implements Runnable {
    final LBMain main;

    FinishCallback(LBMain lbMain) {
        main = lbMain;
    }

    @Override
    public final void run() {
        Log.d("KXQP", "FinishCallBack: finish activity kxqp=" + main.kxqp);
        main.kxqp.finish();
    }
}
