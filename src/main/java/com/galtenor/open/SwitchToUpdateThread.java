package com.galtenor.open;

import android.content.Intent;
import android.util.Log;

import com.galtenor.open.platform.NextChapter;

final class SwitchToUpdateThread extends Thread {
    final ConfigInfo detail;
    final PromptActivity activity;

    SwitchToUpdateThread(PromptActivity promptactivity, ConfigInfo configinfo) {
        activity = promptactivity;
        detail = configinfo;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(activity, NextChapter.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gameRunning", true);
        activity.startActivity(intent);
        try {
            Thread.sleep(800l);
        } catch (Exception e) {
        }
        String s = activity.getPackageName() + ".action.NextChapter.Download";
        Intent intent1 = new Intent(s);
        intent1.putExtra("detail", detail);
        intent1.putExtra("dlType", "update");
        activity.sendBroadcast(intent1);
        if (activity != null) {
            Log.d("PromptActivity", "switchToUpdate finish PromptActivity");
            activity.finish();
        }
    }
}
