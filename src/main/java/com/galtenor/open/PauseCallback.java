package com.galtenor.open;

import android.util.Log;
import android.view.View;

final class PauseCallback implements Runnable {
    final LBMain main;

    PauseCallback(LBMain lbMain) {
        main = lbMain;
    }

    @Override
    public final void run() {
        Log.d("KXQP", "PauseCallback kxqp=" + main.kxqp);
        main.mStatePaused = true;
        if (main.firstText != null)
            main.firstText.setVisibility(View.GONE);
        if (main.firstProgressBar != null)
            main.firstProgressBar.setVisibility(View.GONE);
        main.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
