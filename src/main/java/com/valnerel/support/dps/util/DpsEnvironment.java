package com.valnerel.support.dps.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valnerel.support.dps.network.NetworkContext;
import com.valnerel.support.dps.network.NetworkOperator;

import java.io.File;
import java.io.FileInputStream;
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

	/** The file, in the download folder, that the data fetched from the URL is kept in. */
	public static String getDownloadFilePath(String url) {
		return fileFor(getDownloadPath(), url).getPath();
	}

	private static File fileFor(String dir, String url) {
		return new File(dir, md5(url));
	}

	/** Where the popup's app lists are kept. */
	public static String getAppdataDownloadPath(Context context) {
		return context.getFilesDir().getPath() + "/dps_appdata/";
	}

	/** The app list fetched from the URL, as kept; null when it has not been fetched. */
	public static byte[] getAppDataFromUrl(Context context, String url) throws IOException {
		File file = fileFor(getAppdataDownloadPath(context), url);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			return data;
		} finally {
			in.close();
		}
	}

	public static void writeRemoteDataToFile(String dir, String url, byte[] data) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(fileFor(dir, url));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static Bitmap getAppIcon(String path) {
		return path == null || !new File(path).exists() ? null : BitmapFactory.decodeFile(path);
	}

	/** This app is the launcher. */
	public static String getValneRelLauncherPkgName(Context context) {
		return context.getPackageName();
	}

	/** The device's UID, made once and kept. */
	public static String getUid(Context context) {
		NetworkOperator.get(context.getApplicationContext());
		return NetworkContext.genUID();
	}

	public static String genDownloadUrlWithUID(Context context, String url) {
		return url + (url.endsWith("&") ? "" : "&") + getUid(context);
	}

	public static boolean containsAppPackage(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getDeviceResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	private static TelephonyManager phone(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getPhoneImsi(Context context) {
		try {
			return phone(context).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		try {
			return phone(context).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getLocaleLang(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** The SIM card's id (ICC), sent under "icc". */
	public static String getPhoneSmsc(Context context) {
		try {
			return phone(context).getSimSerialNumber();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		return NetworkContext.getWifiMac();
	}

	public static String getDensity(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	public static String getCid(Context context) {
		return NetworkContext.getCID();
	}

	/** The product id: this app's version code. */
	public static String getPid() {
		return String.valueOf(NetworkContext.getSoftversion());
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
