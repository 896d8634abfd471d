/*
 * Defines a cross-process interface for querying and controlling music playback, along with the
 * Binder plumbing that carries its calls. A client passes an IBinder to Stub.asInterface and gets
 * back either the local object or a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends a transaction code, and then reads an exception header and any
 * result. On the service side, Stub.onTransact checks the token, unpacks the arguments, calls the
 * matching abstract method and writes the reply. For each code, both sides must agree on the code
 * number and on the order of values written and read.
 */
package cn.zenrevik.service.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AIDLKuwoPlayInfoInterface extends android.os.IInterface {
	
	// 注册播放状态回调接口
	public void registerPlayCallback(AIDLStatusChangeCallback aidlStatusChangeCallback) throws RemoteException;
	
	/**
	 * Returned strings travel through Parcel.writeString and readString, which carry null, so a
	 * caller can receive null here and from getSinger.
	 */
	public String getSongName() throws RemoteException;
	
	public String getSinger() throws RemoteException;
	
	public int getCurrentPos() throws RemoteException;
	
	public int getDuration() throws RemoteException;
	
	public boolean isPlaying() throws RemoteException;
	
	public int getPlayMode() throws RemoteException;
	
	public void setPlayMode() throws RemoteException;
	
	public void setPlayModeByIndex(int index) throws RemoteException;
	
	public boolean playMusic() throws RemoteException;
	
	public void pauseMusic() throws RemoteException;
	
	public boolean continuePlayMusic() throws RemoteException;
	
	public boolean playNextMusic() throws RemoteException;
	
	public boolean playPreMusic() throws RemoteException;

	// 注销播放状态回调接口
	public void unRegisterPlayCallback(AIDLStatusChangeCallback aidlStatusChangeCallback) throws RemoteException;
	
	// 启动酷我音乐
	public void startKuwoMusic() throws RemoteException;
	
	// 获得推荐列表
	public void getRecommendList(AIDLGetMusicLibCallback aidlGetMusicLibCallback) throws RemoteException;
	
	// 进入音乐库
	public void goIntoMusicLib(MusicLib musicLib) throws RemoteException;

	/**
	 * The service side extends this class and implements the abstract methods. Binder then
	 * delivers incoming transactions to onTransact, which dispatches each one to those methods.
	 */
	public abstract static class Stub extends Binder implements AIDLKuwoPlayInfoInterface {
		/**
		 * The Proxy writes this string as the interface token and onTransact enforces it. It is
		 * also the key under which attachInterface registers the local object, so both processes
		 * must use the identical string.
		 */
		private static final String DESCRIPTOR = "cn.zenrevik.service.provider.AIDLKuwoPlayInfoInterface";

		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, and both processes must share
		 * this numbering. Inserting a method in the middle shifts every later code; for example,
		 * goIntoMusicLib at FIRST_CALL_TRANSACTION + 17 would move to + 18 and stop matching a
		 * peer built with the old numbering.
		 */
		static final int TRANSACTION_registerPlayCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getSongName = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getSinger = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getCurrentPos = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getPlayMode = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setPlayMode = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_setPlayModeByIndex = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_playMusic = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_pauseMusic = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_continuePlayMusic = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_playNextMusic = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_playPreMusic = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_unRegisterPlayCallback = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_startKuwoMusic = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_getRecommendList = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_goIntoMusicLib = IBinder.FIRST_CALL_TRANSACTION + 17;

		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
			// finds it when the caller lives in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. A binder owned by this process returns the implementation
		 * itself, so calls skip parceling entirely. Any other binder is wrapped in a new Proxy on
		 * each call.
		 */
		public static AIDLKuwoPlayInfoInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test rejects a local interface that is registered under this
			// descriptor but has a different type, and falls through to a Proxy instead.
			if (iin != null && iin instanceof AIDLKuwoPlayInfoInterface) {
				return ((AIDLKuwoPlayInfoInterface) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query with DESCRIPTOR. No interface token is
			// expected for this code.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case Stub.TRANSACTION_registerPlayCallback: {
				// Reads and checks the token that the Proxy wrote first. It has to run before any
				// argument is read, because the arguments follow the token in the Parcel.
				data.enforceInterface(DESCRIPTOR);
				// A null callback sent by the Proxy arrives as a null binder and becomes null
				// here, so registerPlayCallback and unRegisterPlayCallback receive whatever the
				// client passed, null included.
				AIDLStatusChangeCallback callback = AIDLStatusChangeCallback.Stub.asInterface(data.readStrongBinder());
				this.registerPlayCallback(callback);
				// The no-exception header is written before any result, because the Proxy calls
				// readException before it reads the value.
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_getSongName: {
				data.enforceInterface(DESCRIPTOR);
				String name = this.getSongName();
				reply.writeNoException();
				reply.writeString(name);
				return true;
			}
			case Stub.TRANSACTION_getSinger: {
				data.enforceInterface(DESCRIPTOR);
				String singer = this.getSinger();
				reply.writeNoException();
				reply.writeString(singer);
				return true;
			}
			case Stub.TRANSACTION_getCurrentPos: {
				data.enforceInterface(DESCRIPTOR);
				int pos = this.getCurrentPos();
				reply.writeNoException();
				reply.writeInt(pos);
				return true;
			}
			case Stub.TRANSACTION_getDuration: {
				data.enforceInterface(DESCRIPTOR);
				int duration = this.getDuration();
				reply.writeNoException();
				reply.writeInt(duration);
				return true;
			}
			case Stub.TRANSACTION_isPlaying: {
				data.enforceInterface(DESCRIPTOR);
				boolean isPlaying = this.isPlaying();
				reply.writeNoException();
				// A boolean crosses as int 1 or 0, and the Proxy decodes any nonzero int as true.
				reply.writeInt(isPlaying ? 1 : 0);
				return true;
			}
			case Stub.TRANSACTION_getPlayMode: {
				data.enforceInterface(DESCRIPTOR);
				int playMode = this.getPlayMode();
				reply.writeNoException();
				reply.writeInt(playMode);
				return true;
			}
			case Stub.TRANSACTION_setPlayMode: {
				data.enforceInterface(DESCRIPTOR);
				this.setPlayMode();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_setPlayModeByIndex: {
				data.enforceInterface(DESCRIPTOR);
				// Reads exactly one int, which matches the single writeInt after the token in
				// Proxy.setPlayModeByIndex.
				int index = data.readInt();
				this.setPlayModeByIndex(index);
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_playMusic: {
				data.enforceInterface(DESCRIPTOR);
				boolean b = this.playMusic();
				reply.writeNoException();
				reply.writeInt(b ? 1 : 0);
				return true;
			}
			case Stub.TRANSACTION_pauseMusic: {
				data.enforceInterface(DESCRIPTOR);
				this.pauseMusic();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_continuePlayMusic: {
				data.enforceInterface(DESCRIPTOR);
				boolean b = this.continuePlayMusic();
				reply.writeNoException();
				reply.writeInt(b ? 1 : 0);
				return true;
			}
			case Stub.TRANSACTION_playNextMusic: {
				data.enforceInterface(DESCRIPTOR);
				boolean b = this.playNextMusic();
				reply.writeNoException();
				reply.writeInt(b ? 1 : 0);
				return true;
			}
			case Stub.TRANSACTION_playPreMusic: {
				data.enforceInterface(DESCRIPTOR);
				boolean b = this.playPreMusic();
				reply.writeNoException();
				reply.writeInt(b ? 1 : 0);
				return true;
			}
			case Stub.TRANSACTION_unRegisterPlayCallback: {
				data.enforceInterface(DESCRIPTOR);
				AIDLStatusChangeCallback callback = AIDLStatusChangeCallback.Stub.asInterface(data.readStrongBinder());
				this.unRegisterPlayCallback(callback);
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_startKuwoMusic: {
				data.enforceInterface(DESCRIPTOR);
				this.startKuwoMusic();
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_getRecommendList: {
				data.enforceInterface(DESCRIPTOR);
				AIDLGetMusicLibCallback callback = AIDLGetMusicLibCallback.Stub.asInterface(data.readStrongBinder());
				this.getRecommendList(callback);
				reply.writeNoException();
				return true;
			}
			case Stub.TRANSACTION_goIntoMusicLib: {
				data.enforceInterface(DESCRIPTOR);
				MusicLib musicLib = null;
				// A leading int flags presence: 0 means the caller passed null, and a nonzero
				// value means the seven MusicLib fields follow in writeToParcel order.
				if (0 != data.readInt()) {
					musicLib = MusicLib.CREATOR.createFromParcel(data);
				}
				this.goIntoMusicLib(musicLib);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder.onTransact, which deals with the framework's
			// own codes and returns false for unknown ones.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side view of a remote service. Every method sends flags 0, which is a two-way
		 * call, so the caller blocks until the reply arrives. Both Parcels are recycled in
		 * finally, so they return to the pool even when transact or readException throws.
		 */
		private static class Proxy implements AIDLKuwoPlayInfoInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Returns the same constant the service enforces, so a caller can check which
			 * interface this proxy speaks.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerPlayCallback(AIDLStatusChangeCallback aidlStatusChangeCallback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of throwing, and the
					// service-side asInterface turns it back into null.
					_data.writeStrongBinder((aidlStatusChangeCallback != null) ? aidlStatusChangeCallback.asBinder()
							: null);
					mRemote.transact(Stub.TRANSACTION_registerPlayCallback, _data, _reply, 0);
					// Rethrows any exception that the service recorded in the reply; when the
					// header says none, it returns and the result can be read next.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getSongName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String name;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSongName, _data, _reply, 0);
					_reply.readException();
					// The string is read only after the exception header, in the same order that
					// onTransact wrote them.
					name = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return name;
			}

			@Override
			public String getSinger() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String singer;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSinger, _data, _reply, 0);
					_reply.readException();
					singer = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return singer;
			}

			@Override
			public int getCurrentPos() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int pos;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCurrentPos, _data, _reply, 0);
					_reply.readException();
					pos = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return pos;
			}

			@Override
			public int getDuration() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int duration;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDuration, _data, _reply, 0);
					_reply.readException();
					duration = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return duration;
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean b;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int becomes true; onTransact only ever writes 1 or 0.
					b = (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return b;
			}

			@Override
			public int getPlayMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int playMode;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPlayMode, _data, _reply, 0);
					_reply.readException();
					playMode = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return playMode;
			}

			@Override
			public void setPlayMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_setPlayMode, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setPlayModeByIndex(int index) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The index goes after the token, which is the order in which onTransact reads
					// it.
					_data.writeInt(index);
					mRemote.transact(Stub.TRANSACTION_setPlayModeByIndex, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean playMusic() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean b;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_playMusic, _data, _reply, 0);
					_reply.readException();
					b = (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return b;
			}

			@Override
			public void pauseMusic() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_pauseMusic, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean continuePlayMusic() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean b;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_continuePlayMusic, _data, _reply, 0);
					_reply.readException();
					b = (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return b;
			}

			@Override
			public boolean playNextMusic() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean b;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_playNextMusic, _data, _reply, 0);
					_reply.readException();
					b = (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return b;
			}

			@Override
			public boolean playPreMusic() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean b;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_playPreMusic, _data, _reply, 0);
					_reply.readException();
					b = (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return b;
			}

			@Override
			public void unRegisterPlayCallback(AIDLStatusChangeCallback aidlStatusChangeCallback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((aidlStatusChangeCallback != null) ? aidlStatusChangeCallback.asBinder()
							: null);
					mRemote.transact(Stub.TRANSACTION_unRegisterPlayCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startKuwoMusic() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startKuwoMusic, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getRecommendList(AIDLGetMusicLibCallback aidlGetMusicLibCallback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((aidlGetMusicLibCallback != null) ? aidlGetMusicLibCallback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_getRecommendList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void goIntoMusicLib(MusicLib musicLib) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The flag int precedes the object so the service can tell null apart from a
					// real MusicLib; onTransact reads the flag before calling CREATOR.
					if (null != musicLib) {
						_data.writeInt(1);
						musicLib.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_goIntoMusicLib, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
