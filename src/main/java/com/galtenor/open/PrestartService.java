package com.galtenor.open;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service that a game is prestarted through (com.galtenor.open.IPrestart). */
public class PrestartService extends Service {
    private final IBinder binder = new PrestartEmptyTask(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
