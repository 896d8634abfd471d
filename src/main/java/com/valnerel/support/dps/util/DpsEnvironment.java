package com.valnerel.support.dps.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DpsEnvironment {

	/** The id of the app's resource by name and type; 0 when there is none. */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The device owner's first account name, or "". */
	public static String getUserName(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccounts();
			return accounts.length > 0 ? accounts[0].name : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The mobile network type (TelephonyManager.NETWORK_TYPE_*), as text. */
	public static String getNetworkType(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return String.valueOf(tm.getNetworkType());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** "wifi", the mobile APN name (e.g. "cmwap"), "mobile", or "none". */
	public static String getNetStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		return apn != null && apn.length() > 0 ? apn.toLowerCase() : "mobile";
	}

	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Valnerel/BGDownload/";
	}

	/** The file, in the folder, that the data fetched from the URL is kept in. */
	public static String getDownloadFilePath(String dir, String url) {
		return new File(dir, md5(url)).getPath();
	}

	public static void writeRemoteDataToFile(String dir, String url, byte[] data) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(getDownloadFilePath(dir, url));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			return String.valueOf(text.hashCode());
		}
	}
}
