package com.valnerel.launcher3;

public interface OnAlarmListener {

    void onAlarm(Alarm alarm);
}
