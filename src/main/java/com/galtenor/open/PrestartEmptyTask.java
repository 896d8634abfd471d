package com.galtenor.open;

import android.util.Log;

public final class PrestartEmptyTask extends PrestartStub {
    final PrestartService service;

    public PrestartEmptyTask(PrestartService prestartservice) {
        service = prestartservice;
    }

    @Override
    public final void prestart() {
        Log.d("PrestartService", "empty");
    }
}
