package com.galtenor.open;

import android.util.Log;

import java.util.TimerTask;

final class ServiceCheckTask extends TimerTask {
    final BGService service;

    ServiceCheckTask(BGService bgservice) {
        service = bgservice;
    }

    // 是否应该显示提示界面
    @Override
    public final void run() {
        String top = GameUtil.getTopActivity(service.appContext);
        Log.d("BGService", "finished = " + BGService.initialized);
        if (!BGService.initialized && (top == null || !top.contains("NextChapter") && !top.equals("com.galtenor.open.PromptActivity"))) {
            // 如果已经弹出过提示，则不再弹
            if (GameUtil.isForwardground(service.appContext) && BGService.pendingIntent != null) {
                Log.d("BGService", "topActivity = " + top);
                if (top == null || !top.equals("com.galtenor.open.KXQP")) {
                    BGService.initialized = true;
                    if (service.timer != null) {
                        service.onFinish(service.timer);
                        service.timer.cancel();
                        service.timer = null;
                    }
                    service.mainHandler.postDelayed(new DelayedPromptLauncher(this), 3000l);
                }
            }
        } else if (service.timer != null) {
            service.onFinish(service.timer);
            service.timer.cancel();
            service.timer = null;
        }
    }
}
