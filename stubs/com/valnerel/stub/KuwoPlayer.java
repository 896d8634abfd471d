/*
 * Stand-in for the Kuwo music app's player service (cn.zenrevik.service.provider.ProviderService), which is
 * another app: a queue of tracks with the current one, playing, position and play mode, answering the AIDL calls
 * from that state and telling the registered callbacks of each change; its recommended libraries are a fixed
 * small set. Runs and tests register it for the intent KuwoMusic binds.
 */
package com.valnerel.stub;

import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import cn.zenrevik.service.provider.AIDLGetMusicLibCallback;
import cn.zenrevik.service.provider.AIDLKuwoPlayInfoInterface;
import cn.zenrevik.service.provider.AIDLStatusChangeCallback;
import cn.zenrevik.service.provider.MusicLib;

import java.util.ArrayList;

public class KuwoPlayer extends AIDLKuwoPlayInfoInterface.Stub {
    private static final int PLAY_MODES = 4;

    private final String[][] mQueue;
    private final ArrayList<AIDLStatusChangeCallback> mCallbacks = new ArrayList<AIDLStatusChangeCallback>();
    private int mCurrent = 0;
    private boolean mPlaying = false;
    private long mPosition = 0;
    private long mStartedAt = 0;
    private int mPlayMode = 0;
    public boolean started = false;
    public MusicLib openedLib = null;

    /** Each track is {artist, title, duration in ms}. */
    public KuwoPlayer(String[]... tracks) {
        mQueue = tracks;
    }

    @Override
    public void registerPlayCallback(AIDLStatusChangeCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void unRegisterPlayCallback(AIDLStatusChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public String getSongName() {
        return mQueue[mCurrent][1];
    }

    @Override
    public String getSinger() {
        return mQueue[mCurrent][0];
    }

    @Override
    public int getCurrentPos() {
        long position = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return (int) Math.min(position, getDuration());
    }

    @Override
    public int getDuration() {
        return Integer.parseInt(mQueue[mCurrent][2]);
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public int getPlayMode() {
        return mPlayMode;
    }

    @Override
    public void setPlayMode() throws RemoteException {
        setPlayModeByIndex((mPlayMode + 1) % PLAY_MODES);
    }

    @Override
    public void setPlayModeByIndex(int index) throws RemoteException {
        mPlayMode = index;
        for (AIDLStatusChangeCallback callback : mCallbacks) {
            callback.changePlayMode(index);
        }
    }

    @Override
    public boolean playMusic() throws RemoteException {
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        for (AIDLStatusChangeCallback callback : mCallbacks) {
            callback.play();
        }
        return true;
    }

    @Override
    public void pauseMusic() throws RemoteException {
        mPosition = getCurrentPos();
        mPlaying = false;
        for (AIDLStatusChangeCallback callback : mCallbacks) {
            callback.pause();
        }
    }

    /** The player waits for data: its callbacks are told it is buffering. */
    public void buffer() throws RemoteException {
        for (AIDLStatusChangeCallback callback : mCallbacks) {
            callback.buffering();
        }
    }

    @Override
    public boolean continuePlayMusic() throws RemoteException {
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        for (AIDLStatusChangeCallback callback : mCallbacks) {
            callback.resumeplay();
        }
        return true;
    }

    private boolean moveTo(int index) throws RemoteException {
        mCurrent = (index + mQueue.length) % mQueue.length;
        mPosition = 0;
        return playMusic();
    }

    @Override
    public boolean playNextMusic() throws RemoteException {
        return moveTo(mCurrent + 1);
    }

    @Override
    public boolean playPreMusic() throws RemoteException {
        return moveTo(mCurrent - 1);
    }

    @Override
    public void startKuwoMusic() {
        started = true;
    }

    @Override
    public void getRecommendList(AIDLGetMusicLibCallback callback) throws RemoteException {
        MusicLib[] libs = new MusicLib[mQueue.length];
        for (int i = 0; i < libs.length; i++) {
            Parcel parcel = Parcel.obtain();
            parcel.writeString("artist");
            parcel.writeString(mQueue[i][0]);
            parcel.writeString(null);
            parcel.writeString(null);
            parcel.writeLong(i);
            parcel.writeString(null);
            parcel.writeString(null);
            parcel.setDataPosition(0);
            libs[i] = MusicLib.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        callback.onSuccess(libs);
    }

    @Override
    public void goIntoMusicLib(MusicLib musicLib) {
        openedLib = musicLib;
    }
}
