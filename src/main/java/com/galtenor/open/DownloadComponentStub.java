/*
 * Server side of the download-component Binder interface. Subclasses supply prepareDownload, and
 * asInterface hands callers either the local object or a DownloadComponentProxy. The descriptor
 * string ties the two ends together.
 */
package com.galtenor.open;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadComponentStub extends Binder implements DownloadComponentInterface {
   public DownloadComponentStub() {
      this.attachInterface(this, "com.galtenor.open.IDownloadComponent");
   }

   /**
    * Returns null for a null binder. It returns the object itself when the binder lives in this
    * process and carries this descriptor; otherwise it wraps the binder in a proxy, so calls cross
    * processes.
    */
   public static DownloadComponentInterface asInterface(IBinder paramIBinder) {
      DownloadComponentInterface localIInterface;
      if(paramIBinder == null) {
         localIInterface = null;
      } else {
         IInterface iInterface = paramIBinder.queryLocalInterface("com.galtenor.open.IDownloadComponent");
         if(iInterface != null && iInterface instanceof DownloadComponentInterface) {
            localIInterface = (DownloadComponentInterface)iInterface;
         } else {
            localIInterface = new DownloadComponentProxy(paramIBinder);
         }
      }

      return localIInterface;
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
            // Rejects the call when the caller's interface token differs from this descriptor, so
            // only matching clients reach prepareDownload.
            data.enforceInterface("com.galtenor.open.IDownloadComponent");
            this.prepareDownload();
            reply.writeNoException();
            break;
         // This code only asks for the descriptor, which is written back with no call made.
         case 1598968902:
            reply.writeString("com.galtenor.open.IDownloadComponent");
            break;
         default:
            // Unknown codes fall through to Binder's default handling, whose result is returned.
            retVal = super.onTransact(code, data, reply, flags);
      }

      return retVal;
   }
}
