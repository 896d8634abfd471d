package com.valnerel.support.dps.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 日志输出，用于调试环境
 * 
 */
public class Logger {
	private static String TAG = "DPS";
	private static LogWriter mLogWriter = null;

	public static void logE(String s) {
		if (DpsTestMode.isTestModeOn()) {
			Log.e(TAG, s);
		}
	}

	public static void logD(String s) {
		if (DpsTestMode.isTestModeOn()) {
			Log.d(TAG, s);
		}
	}

	public static void logWrite(String s) {
		if (DpsTestMode.isTestModeOn()) {
			if (mLogWriter == null) {
				File logf = new File(Environment.getExternalStorageDirectory() + File.separator + "DpsLog.txt");
				try {
					mLogWriter = LogWriter.open(logf.getAbsolutePath());
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
			if (mLogWriter != null) {
				try {
					mLogWriter.print(s);
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
		}
	}
}
