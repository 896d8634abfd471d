/*
 * Client side of the prestart Binder interface. It forwards prestart to a remote object and blocks
 * until the reply arrives.
 */
package com.galtenor.open;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PrestartProxy implements PrestartInterface {

    private IBinder remote;

    PrestartProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void prestart() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.galtenor.open.IPrestart");
            // Code 1 with flags 0 waits for the reply, and readException rethrows any remote
            // failure.
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
