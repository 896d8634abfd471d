/*
 * Thread that runs the spare-domain query off the caller's thread while BGService counts it as
 * busy work.
 */
package com.galtenor.open;

import android.util.Log;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class DomainCheckThread extends Thread {

    final BGService service;

    DomainCheckThread(BGService param) {
        super();
        service = param;
    }

    @Override
    public final void run() {
        Log.d("BGService", "checkDomain entered @" + this);
        // Registering this thread as busy keeps BGService from firing its idle alarms until
        // onFinish below.
        service.onStart(this);
        BasicHttpParams params = new BasicHttpParams();
        // Both the connect and the read timeout are 60000 ms, i.e. one minute each.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        VersionManager.getInstance().querySpareDomain(params);
        service.onFinish(this);
    }
}
