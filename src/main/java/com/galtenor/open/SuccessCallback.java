package com.galtenor.open;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

final class SuccessCallback implements Runnable {
    final LBMain main;

    SuccessCallback(LBMain lbMain) {
        main = lbMain;
    }

    @Override
    public final void run() {
        // 如果游戏可以运行，则标记成功
        Log.d("KXQP", "mSuccessCallback:  kxqp=" + main.kxqp);
        SharedPreferences sp = main.getSharedPreferences("excl_lb_crash",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                        : ContextWrapper.MODE_MULTI_PROCESS);
        Editor edit = sp.edit();
        edit.putBoolean("success", true);
        edit.commit();
    }
}
