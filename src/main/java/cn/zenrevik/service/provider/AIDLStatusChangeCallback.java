package cn.zenrevik.service.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// 播放状态的回调：Kuwo 服务通知播放、暂停、缓冲和模式变化
public interface AIDLStatusChangeCallback extends android.os.IInterface {

	public void pause() throws RemoteException;

	public void play() throws RemoteException;

	public void stop() throws RemoteException;

	public void resumeplay() throws RemoteException;

	public void buffering() throws RemoteException;

	public void changePlayMode(int playMode) throws RemoteException;

	public abstract static class Stub extends Binder implements AIDLStatusChangeCallback {
		private static final String DESCRIPTOR = "cn.zenrevik.service.provider.AIDLStatusChangeCallback";

		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_resumeplay = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_buffering = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_changePlayMode = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static AIDLStatusChangeCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof AIDLStatusChangeCallback) {
				return ((AIDLStatusChangeCallback) iin);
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
			case Stub.TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				this.pause();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_play: {
				data.enforceInterface(DESCRIPTOR);
				this.play();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				this.stop();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_resumeplay: {
				data.enforceInterface(DESCRIPTOR);
				this.resumeplay();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_buffering: {
				data.enforceInterface(DESCRIPTOR);
				this.buffering();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_changePlayMode: {
				data.enforceInterface(DESCRIPTOR);
				this.changePlayMode(data.readInt());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AIDLStatusChangeCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void pause() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void play() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void resumeplay() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_resumeplay, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void buffering() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_buffering, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void changePlayMode(int playMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(playMode);
					mRemote.transact(Stub.TRANSACTION_changePlayMode, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
