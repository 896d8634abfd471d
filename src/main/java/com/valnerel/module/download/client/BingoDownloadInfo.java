package com.valnerel.module.download.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app to download: where from, where to, and the package and class it installs.
 */
public class BingoDownloadInfo implements Parcelable {
	private String packageName;
	private String className;
	private String path;
	private String urlPath;

	public BingoDownloadInfo() {
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(className);
		dest.writeString(path);
		dest.writeString(urlPath);
	}

	public static final Parcelable.Creator<BingoDownloadInfo> CREATOR = new Parcelable.Creator<BingoDownloadInfo>() {
		public BingoDownloadInfo createFromParcel(Parcel source) {
			BingoDownloadInfo info = new BingoDownloadInfo();
			info.packageName = source.readString();
			info.className = source.readString();
			info.path = source.readString();
			info.urlPath = source.readString();
			return info;
		}

		public BingoDownloadInfo[] newArray(int size) {
			return new BingoDownloadInfo[size];
		}
	};
}
