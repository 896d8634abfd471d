package com.valnerel.support.dps.task;

/**
 * The device and app values that the push client sends in the head of each request.
 */
public class AppBaseTask {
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
}
