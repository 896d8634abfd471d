package com.valnerel.module.download.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// The download service reports a download's status and progress through this.
public interface IDownloadCallback extends android.os.IInterface {

	public void setInvalidate(DownloadLinkView linkView) throws RemoteException;

	public abstract static class Stub extends Binder implements IDownloadCallback {
		private static final String DESCRIPTOR = "com.valnerel.module.download.client.IDownloadCallback";

		static final int TRANSACTION_setInvalidate = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDownloadCallback) {
				return ((IDownloadCallback) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case Stub.TRANSACTION_setInvalidate: {
				data.enforceInterface(DESCRIPTOR);
				this.setInvalidate(data.readInt() != 0 ? DownloadLinkView.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloadCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void setInvalidate(DownloadLinkView linkView) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (linkView != null) {
						_data.writeInt(1);
						linkView.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_setInvalidate, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
