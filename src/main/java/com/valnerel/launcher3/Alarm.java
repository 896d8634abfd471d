package com.valnerel.launcher3;

import android.os.Handler;

/**
 * A one-shot timer on the main thread.
 */
public class Alarm implements Runnable {
    private final Handler mHandler = new Handler();
    private OnAlarmListener mAlarmListener;
    private boolean mAlarmPending = false;

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    public void setAlarm(long millisecondsInFuture) {
        mHandler.removeCallbacks(this);
        mAlarmPending = true;
        mHandler.postDelayed(this, millisecondsInFuture);
    }

    public void cancelAlarm() {
        mHandler.removeCallbacks(this);
        mAlarmPending = false;
    }

    public void run() {
        mAlarmPending = false;
        if (mAlarmListener != null) {
            mAlarmListener.onAlarm(this);
        }
    }

    public boolean alarmPending() {
        return mAlarmPending;
    }
}
