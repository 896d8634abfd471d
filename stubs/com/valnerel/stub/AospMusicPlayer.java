/*
 * Stand-in for the AOSP music app's playback service (com.android.music.MediaPlaybackService), which is another
 * app: a queue of tracks with the current one, playing, position, repeat and shuffle modes. It answers the AIDL
 * calls and the "musicservicecommand" broadcasts from that state and announces changes with the
 * "playstatechanged" and "metachanged" broadcasts. Runs and tests register it for the intents the backends bind.
 */
package com.valnerel.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.android.music.IMediaPlaybackService;

public class AospMusicPlayer extends IMediaPlaybackService.Stub {
    private final Context mContext;
    private final String[][] mQueue;
    private int mCurrent = 0;
    private boolean mPlaying = false;
    private long mPosition = 0;
    private long mStartedAt = 0;
    private int mShuffleMode = 0;
    private int mRepeatMode = 0;

    /** Each track is {artist, title, duration in ms}. */
    public AospMusicPlayer(Context context, String[]... tracks) {
        mContext = context;
        mQueue = tracks;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String command = intent.getStringExtra("command");
                if ("play".equals(command)) {
                    play();
                } else if ("pause".equals(command)) {
                    pause();
                } else if ("next".equals(command)) {
                    next();
                } else if ("previous".equals(command)) {
                    prev();
                }
            }
        }, new IntentFilter("com.android.music.musicservicecommand"));
    }

    private void notifyChange(String what) {
        Intent intent = new Intent(what);
        intent.putExtra("artist", mQueue[mCurrent][0]);
        intent.putExtra("track", mQueue[mCurrent][1]);
        intent.putExtra("playing", mPlaying);
        mContext.sendBroadcast(intent);
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void play() {
        if (!mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis();
            notifyChange("com.android.music.playstatechanged");
        }
    }

    @Override
    public void pause() {
        if (mPlaying) {
            mPosition = position();
            mPlaying = false;
            notifyChange("com.android.music.playstatechanged");
        }
    }

    private void moveTo(int index) {
        mCurrent = (index + mQueue.length) % mQueue.length;
        mPosition = 0;
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
        notifyChange("com.android.music.metachanged");
    }

    @Override
    public void prev() {
        moveTo(mCurrent - 1);
    }

    @Override
    public void next() {
        moveTo(mCurrent + 1);
    }

    @Override
    public long duration() {
        return Long.parseLong(mQueue[mCurrent][2]);
    }

    @Override
    public long position() {
        long position = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return Math.min(position, duration());
    }

    @Override
    public long seek(long pos) {
        mPosition = Math.max(0, Math.min(pos, duration()));
        mStartedAt = SystemClock.uptimeMillis();
        return mPosition;
    }

    @Override
    public long[] getQueue() {
        long[] ids = new long[mQueue.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return ids;
    }

    @Override
    public int getShuffleMode() {
        return mShuffleMode;
    }

    @Override
    public void setShuffleMode(int shufflemode) {
        mShuffleMode = shufflemode;
    }

    @Override
    public int getRepeatMode() {
        return mRepeatMode;
    }

    @Override
    public void setRepeatMode(int repeatmode) {
        mRepeatMode = repeatmode;
    }
}
