package com.galtenor.open;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

final class PromptCancelClickListener implements DialogInterface.OnClickListener {
    final boolean quitApp;
    final boolean skipDetailSave;
    final ConfigInfo detail;
    final PromptActivity activity;

    PromptCancelClickListener(PromptActivity promptactivity,
                         ConfigInfo configinfo, boolean skipDetailSave, boolean quitApp) {
        activity = promptactivity;
        detail = configinfo;
        this.skipDetailSave = skipDetailSave;
        this.quitApp = quitApp;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (!PromptActivity.gameException(detail) && !skipDetailSave)
            PromptActivity.saveDetail(activity, detail);
        activity.finish();
        if (quitApp) {
            Log.d("PromptActivity", "quit enter");
            GameUtil.getInstance().killGameProcesses(activity);
            activity.getSharedPreferences("excl_lb_gameInfo",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                            : ContextWrapper.MODE_MULTI_PROCESS).edit()
                    .remove("runningGameId").commit();
            activity.getSharedPreferences("excl_lb_gameInfo",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? ContextWrapper.MODE_PRIVATE
                            : ContextWrapper.MODE_MULTI_PROCESS).edit()
                    .putBoolean("selfKill", true).commit();
            Intent launchIntent = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.putExtra("quit", true);
            activity.startActivity(launchIntent);
        }
    }
}
