package cn.zenrevik.service.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// 推荐音乐库列表的回调
public interface AIDLGetMusicLibCallback extends android.os.IInterface {

	public void onSuccess(MusicLib[] result) throws RemoteException;

	public void onFail(String msg) throws RemoteException;

	public abstract static class Stub extends Binder implements AIDLGetMusicLibCallback {
		private static final String DESCRIPTOR = "cn.zenrevik.service.provider.AIDLGetMusicLibCallback";

		static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static AIDLGetMusicLibCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof AIDLGetMusicLibCallback) {
				return ((AIDLGetMusicLibCallback) iin);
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
			case Stub.TRANSACTION_onSuccess: {
				data.enforceInterface(DESCRIPTOR);
				this.onSuccess(data.createTypedArray(MusicLib.CREATOR));
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_onFail: {
				data.enforceInterface(DESCRIPTOR);
				this.onFail(data.readString());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AIDLGetMusicLibCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onSuccess(MusicLib[] result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedArray(result, 0);
					mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onFail(String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
