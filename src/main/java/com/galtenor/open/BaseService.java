package com.galtenor.open;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A part of the background service that works through the service's Context.
 */
public class BaseService extends ContextWrapper {
    final Context serviceContext;

    public BaseService(Context context) {
        super(context);
        serviceContext = context;
    }
}
