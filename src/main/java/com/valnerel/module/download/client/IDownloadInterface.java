package com.valnerel.module.download.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// The launcher's download service: begin a download, and follow an app's download status.
public interface IDownloadInterface extends android.os.IInterface {

	public void beginDownload(IDownloadCallback callback, BingoDownloadInfo info) throws RemoteException;

	public void addAppLinkStatus(String key, IDownloadCallback callback, BingoDownloadInfo info, boolean add) throws RemoteException;

	public abstract static class Stub extends Binder implements IDownloadInterface {
		private static final String DESCRIPTOR = "com.valnerel.module.download.client.IDownloadInterface";

		static final int TRANSACTION_beginDownload = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_addAppLinkStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDownloadInterface) {
				return ((IDownloadInterface) iin);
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
			case Stub.TRANSACTION_beginDownload: {
				data.enforceInterface(DESCRIPTOR);
				this.beginDownload(IDownloadCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? BingoDownloadInfo.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_addAppLinkStatus: {
				data.enforceInterface(DESCRIPTOR);
				this.addAppLinkStatus(data.readString(), IDownloadCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? BingoDownloadInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloadInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void beginDownload(IDownloadCallback callback, BingoDownloadInfo info) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_beginDownload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addAppLinkStatus(String key, IDownloadCallback callback, BingoDownloadInfo info, boolean add) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(add ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_addAppLinkStatus, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
