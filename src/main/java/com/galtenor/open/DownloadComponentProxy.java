/*
 * Client side of the download-component Binder interface. It sends prepareDownload to a remote
 * object and waits for its reply.
 */
package com.galtenor.open;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DownloadComponentProxy implements DownloadComponentInterface {

   private IBinder remote;

   DownloadComponentProxy(IBinder remote) {
      this.remote = remote;
   }

    @Override
   public final void prepareDownload() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.galtenor.open.IDownloadComponent");
         // Call code 1 is the only one sent. Flags 0 make it a blocking two-way call, and
         // readException rethrows any exception the remote side reported.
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
