/*
 * Binder interface with one cross-process call, prestart, which may throw RemoteException.
 */
package com.galtenor.open;

import android.os.IInterface;
import android.os.RemoteException;

public interface PrestartInterface extends IInterface {
   void prestart() throws RemoteException;
}
