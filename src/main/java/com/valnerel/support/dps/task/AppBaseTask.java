package com.valnerel.support.dps.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.net.valnerel.push.protocal.AppUseInfo;
import cn.net.valnerel.push.protocal.AppsWrapper;

import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.support.dps.util.NetWorkUploadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device and app values that the push client sends in the head of each request.
 */
public class AppBaseTask {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_APP_INFO = 1;
	public static final int TYPE_CLICK_INFO = 2;

	private int taskType = TYPE_HEADER;
	private List<AppsWrapper> apps = new ArrayList<AppsWrapper>();
	private List<AppUseInfo> hits = new ArrayList<AppUseInfo>();
	private String appName;
	private int appVersion;
	private String deviceName;
	private String deviceResolution;
	private String sdkVersion;
	private String uid;
	private String userName;
	private String prodCid;
	private String prodPid;
	private String infoNumber;
	private String infoSmsc;
	private String infoIMSI;
	private String ipAddress;
	private String infoLac;
	private String account;
	private String language;
	private String androidId;
	private String googleID;
	private String infoImei;
	private String country;
	private String deviceInfo;
	private String userAgent;
	private int isSystem;
	private String versionName;
	private String macAddress;
	private String densityDpi;
	private String paVersions;

	public String getAppName() {
		return appName;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceResolution() {
		return deviceResolution;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProdCid() {
		return prodCid;
	}

	public String getProdPid() {
		return prodPid;
	}

	public String getInfoNumber() {
		return infoNumber;
	}

	public String getInfoSmsc() {
		return infoSmsc;
	}

	public String getInfoIMSI() {
		return infoIMSI;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getInfoLac() {
		return infoLac;
	}

	public void setInfoLac(String infoLac) {
		this.infoLac = infoLac;
	}

	public String getAccount() {
		return account;
	}

	public String getLanguage() {
		return language;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getGoogleID() {
		return googleID;
	}

	public String getInfoImei() {
		return infoImei;
	}

	public String getCountry() {
		return country;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public int getIsSystem() {
		return isSystem;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getDensityDpi() {
		return densityDpi;
	}

	public void setPaVersions(String paVersions) {
		this.paVersions = paVersions;
	}

	public String getPaVersions() {
		return paVersions;
	}

	public AppBaseTask() {
	}

	/** This app and device, as the heads of the requests tell them. */
	public AppBaseTask(Context context) {
		appName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(appName, 0);
			appVersion = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		deviceName = Build.MODEL;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		deviceResolution = dm.widthPixels + "*" + dm.heightPixels;
		densityDpi = String.valueOf(dm.densityDpi);
		sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		language = Locale.getDefault().getLanguage();
		country = Locale.getDefault().getCountry();
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		uid = DpsEnvironment.getUid(context);
		infoIMSI = DpsEnvironment.getPhoneImsi(context);
		infoImei = DpsEnvironment.getDeviceId(context);
		infoSmsc = DpsEnvironment.getPhoneSmsc(context);
		macAddress = DpsEnvironment.getMacAddress(context);
		prodCid = DpsEnvironment.getCid(context);
		prodPid = DpsEnvironment.getPid();
		userAgent = NetWorkUploadUtil.sWebAgentStr;
		deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
		isSystem = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
	}

	public int getTaskType() {
		return taskType;
	}

	/** An app-info upload of these apps. */
	public void setApps(List<AppsWrapper> apps) {
		this.apps = apps;
		taskType = TYPE_APP_INFO;
	}

	public List<AppsWrapper> getApps() {
		return apps;
	}

	/** A click-stats upload of these uses. */
	public void setHits(List<AppUseInfo> hits) {
		this.hits = hits;
		taskType = TYPE_CLICK_INFO;
	}

	public List<AppUseInfo> getHits() {
		return hits;
	}
}
