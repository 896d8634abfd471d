package com.galtenor.open;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

final class QuitGameClickListener implements DialogInterface.OnClickListener {
    final LBMain main;

    QuitGameClickListener(LBMain lbMain) {
        main = lbMain;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        main.finish();
        SharedPreferences sp = main.getSharedPreferences("excl_lb_gameInfo",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                        : ContextWrapper.MODE_MULTI_PROCESS);
        sp.edit().remove("started").apply();
        sp.edit().remove("runningGameId").commit();
        main.getSharedPreferences("excl_lb_lbmain", 0).edit()
                .remove("prestart").commit();
        GameUtil.getInstance().killGameProcesses(main.kxqp);
        Process.killProcess(Process.myPid());
    }
}
