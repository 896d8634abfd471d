/*
 * Stand-in for the AOSP music player's AIDL interface (com.android.music), with the methods the launcher's
 * music backends call. The real transaction order is not known, so it is only good in-process.
 */
package com.android.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaPlaybackService extends IInterface {
    boolean isPlaying() throws RemoteException;
    void play() throws RemoteException;
    void pause() throws RemoteException;
    void prev() throws RemoteException;
    void next() throws RemoteException;
    long duration() throws RemoteException;
    long position() throws RemoteException;
    long seek(long pos) throws RemoteException;
    long[] getQueue() throws RemoteException;
    int getShuffleMode() throws RemoteException;
    void setShuffleMode(int shufflemode) throws RemoteException;
    int getRepeatMode() throws RemoteException;
    void setRepeatMode(int repeatmode) throws RemoteException;

    abstract class Stub extends Binder implements IMediaPlaybackService {
        private static final String DESCRIPTOR = "com.android.music.IMediaPlaybackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMediaPlaybackService ? (IMediaPlaybackService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    boolean _result = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 1:
                    play();
                    reply.writeNoException();
                    return true;
                case 2:
                    pause();
                    reply.writeNoException();
                    return true;
                case 3:
                    prev();
                    reply.writeNoException();
                    return true;
                case 4:
                    next();
                    reply.writeNoException();
                    return true;
                case 5: {
                    long _result = duration();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case 6: {
                    long _result = position();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case 7: {
                    long _result = seek(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case 8: {
                    long[] _result = getQueue();
                    reply.writeNoException();
                    reply.writeLongArray(_result);
                    return true;
                }
                case 9: {
                    int _result = getShuffleMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 10:
                    setShuffleMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 11: {
                    int _result = getRepeatMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 12:
                    setRepeatMode(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMediaPlaybackService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                mRemote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                data.recycle();
                reply.readException();
                return reply;
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(0, _data);
                boolean _result = _reply.readInt() != 0;
                _reply.recycle();
                return _result;
            }

            @Override
            public void play() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(1, _data);
                _reply.recycle();
            }

            @Override
            public void pause() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(2, _data);
                _reply.recycle();
            }

            @Override
            public void prev() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(3, _data);
                _reply.recycle();
            }

            @Override
            public void next() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(4, _data);
                _reply.recycle();
            }

            @Override
            public long duration() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(5, _data);
                long _result = _reply.readLong();
                _reply.recycle();
                return _result;
            }

            @Override
            public long position() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(6, _data);
                long _result = _reply.readLong();
                _reply.recycle();
                return _result;
            }

            @Override
            public long seek(long pos) throws RemoteException {
                Parcel _data = request();
                _data.writeLong(pos);
                Parcel _reply = call(7, _data);
                long _result = _reply.readLong();
                _reply.recycle();
                return _result;
            }

            @Override
            public long[] getQueue() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(8, _data);
                long[] _result = _reply.createLongArray();
                _reply.recycle();
                return _result;
            }

            @Override
            public int getShuffleMode() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(9, _data);
                int _result = _reply.readInt();
                _reply.recycle();
                return _result;
            }

            @Override
            public void setShuffleMode(int shufflemode) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(shufflemode);
                Parcel _reply = call(10, _data);
                _reply.recycle();
            }

            @Override
            public int getRepeatMode() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(11, _data);
                int _result = _reply.readInt();
                _reply.recycle();
                return _result;
            }

            @Override
            public void setRepeatMode(int repeatmode) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(repeatmode);
                Parcel _reply = call(12, _data);
                _reply.recycle();
            }
        }
    }
}
