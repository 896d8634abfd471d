/*
 * Controls the system music player by binding to its remote playback service through the callbacks
 * object, then forwarding play, pause, skip, seek and query calls over the binder. bind() builds a
 * ServiceConnection, and bindService() sends the bind request only when nothing is connected yet.
 * The connection callback stores the service proxy, updates the shared flags isbind, isNeedPlay
 * and isNeedWaitBindResult, starts any pending playback and reports success. Before that callback
 * runs, and after a disconnect or unbind, commands do nothing and queries return fixed fallbacks.
 */
package com.valnerel.widget.music;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.IMediaPlaybackService;

/**
 * 和系统播放器交互的通道
 */
public class SprdMusic extends BaseMusic {
    /**
     * Created anew by each bind() call and cleared by unbind(); bindService() and unbind() both
     * act only while it is non-null.
     */
    private ServiceConnection mConnection = null;
    private static final String COM_ANDROID_MUSIC_SERVICE = "com.android.music.IMediaPlaybackService";
    /**
     * Binder proxy, set in onServiceConnected and nulled on disconnect or unbind; each command
     * below checks it first.
     */
    private IMediaPlaybackService mediaplaybackservice;

    @Override
    protected void play() {
        // Commands issued while unbound are dropped, and a RemoteException from the player process
        // is printed and swallowed, so the caller gets no failure signal; the next four methods
        // follow the same pattern.
        if (mediaplaybackservice!=null) {
            try {
                mediaplaybackservice.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void pause() {
        if (mediaplaybackservice!=null) {
            try {
                mediaplaybackservice.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void prev() {
        if (mediaplaybackservice!=null) {
            try {
                mediaplaybackservice.prev();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void next() {
        if (mediaplaybackservice!=null) {
            try {
                mediaplaybackservice.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void seekPosition(long posIndexOrMs) {
        if (mediaplaybackservice!=null) {
            try {
                mediaplaybackservice.seek(posIndexOrMs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected long duration() {
        // Falls back to 1 when unbound or the call fails, and Math.abs turns a negative service
        // result positive, e.g. -1 becomes 1.
        long duration = 1;
        if (mediaplaybackservice!=null) {
            try {
                duration = mediaplaybackservice.duration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return Math.abs(duration);
    }

    @Override
    protected long position() {
        // Falls back to 0 when unbound or the call fails; negative values are made positive as in
        // duration().
        long position = 0L;
        if (mediaplaybackservice!=null) {
            try {
                position = mediaplaybackservice.position();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return Math.abs(position);
    }

    @Override
    protected long[] getQueue() {
        // Stays null when unbound or the call fails, so callers must handle a null queue.
        long[] queue = null;
        if (mediaplaybackservice!=null) {
            try {
                queue = mediaplaybackservice.getQueue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return queue;
    }

    @Override
    protected void init() {
        super.init();
    }
    
    @Override
    protected void bindAndPlay() {
        super.bindAndPlay();
        bind();
    }
    
    @Override
    protected void bind() {
        super.bind();
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The proxy is stored before resumeinfo() and play() run, because play() does
                // nothing while this field is null.
                mediaplaybackservice = IMediaPlaybackService.Stub.asInterface(service);
                mMusicCallbacks.resumeinfo();
                isbind = true;
                if (isNeedPlay) {
                    play();
                    // Clearing the flag after playing keeps a later reconnect from starting
                    // playback again.
                    isNeedPlay = false;
                    MusicInstanceState.setMusicPlayStatus(false);
                }
                // Cleared before bindSuccess(), so the waiting flag is already false when the
                // callbacks object hears of success.
                isNeedWaitBindResult = false;
                mMusicCallbacks.bindSuccess();
            }

            public void onServiceDisconnected(ComponentName className) {
                // Android calls this when the service process goes away; the connection object
                // stays, so only the proxy and isbind are reset.
                mediaplaybackservice = null;
                isbind = false;
                mMusicCallbacks.resumeinfo();
            }
        };
        bindService();
    }
    
    @Override
    protected void unbind() {
        super.unbind();
        // Skipped when no connection exists, so unbind() is a no-op if called twice in a row.
        if (mConnection != null) {
            try {
                // An exception from unbinding, such as the platform rejecting an unregistered
                // connection, is printed and the local state is reset anyway.
                mMusicCallbacks.unbindService(mConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mConnection = null;
            mediaplaybackservice = null;
            isbind = false;
        }
    }
    
    private void bindService() {
        // Requests a bind only when a connection exists and no service is attached or marked
        // bound, so repeated bind() calls do not stack requests.
        if (mConnection!=null && mediaplaybackservice==null && !isbind) {
            isNeedWaitBindResult = true;
            Intent intent=new Intent();
            intent.setAction(COM_ANDROID_MUSIC_SERVICE);
            mMusicCallbacks.bindService(intent, mConnection);
        }
    }

    
}
