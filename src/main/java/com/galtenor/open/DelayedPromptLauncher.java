package com.galtenor.open;

import android.content.Intent;

final class DelayedPromptLauncher implements Runnable {
    final ServiceCheckTask task;

    DelayedPromptLauncher(ServiceCheckTask serviceCheckTask) {
        task = serviceCheckTask;
    }

    @Override
    public final void run() {
        ConfigInfo detail = (ConfigInfo) BGService.pendingIntent
                .getSerializableExtra("detail");
        boolean dataConnection = BGService.pendingIntent.getBooleanExtra(
                "dataConnection", false);

        Intent intent2 = new Intent(task.service.appContext,
                PromptActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtra("detail", detail);
        intent2.putExtra("dataConnection", dataConnection);
        task.service.startActivity(intent2);
        BGService.initialized = false;
    }
}
