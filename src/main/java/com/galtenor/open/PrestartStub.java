/*
 * Server side of the prestart Binder interface. Subclasses implement prestart, and asInterface
 * gives callers either this local object or a PrestartProxy for a remote binder.
 */
package com.galtenor.open;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PrestartStub extends Binder implements PrestartInterface {

    public PrestartStub() {
        this.attachInterface(this, "com.galtenor.open.IPrestart");
    }

    /**
     * A null binder yields null. A binder from this process with the matching descriptor is used
     * directly, with no parceling; any other binder is wrapped in a proxy.
     */
    public static PrestartInterface asInterface(IBinder binder) {
        PrestartInterface iface;
        if (binder == null) {
            iface = null;
        } else {
            IInterface pIface = binder.queryLocalInterface("com.galtenor.open.IPrestart");
            if (pIface != null && pIface instanceof PrestartInterface) {
                iface = (PrestartInterface)pIface;
            } else {
                iface = new PrestartProxy(binder);
            }
        }

        return iface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean retVal = true;
        switch(code) {
            case 1:
                // Fails the call when the caller's token does not match this descriptor.
                data.enforceInterface("com.galtenor.open.IPrestart");
                this.prestart();
                reply.writeNoException();
                break;
            // This code asks only for the descriptor, which is written back with no call made.
            case 1598968902:
                reply.writeString("com.galtenor.open.IPrestart");
                break;
            default:
                // Any other code goes to Binder's default handling, whose result is returned.
                retVal = super.onTransact(code, data, reply, flags);
        }

        return retVal;
    }
}
