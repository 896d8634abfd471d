package com.valnerel.support.dps.job.widget;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * An app the recommendation popup offers: its name, package, icon and download URL, and whether it is chosen.
 */
public class DpsEnhancedAppInfo implements Parcelable {
	private String name;
	private String packagename;
	private String iconUrl;
	private String dwndUrl;
	private boolean checked;
	private Bitmap bmp;

	public String getName() {
		return name;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDwndUrl() {
		return dwndUrl;
	}

	public void setDwndUrl(String dwndUrl) {
		this.dwndUrl = dwndUrl;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	/** The app list file: a UTF-8 JSON array of {"name", "package", "icon", "url"}. */
	public static List<DpsEnhancedAppInfo> decode(byte[] data) throws UnsupportedEncodingException {
		ArrayList<DpsEnhancedAppInfo> apps = new ArrayList<DpsEnhancedAppInfo>();
		try {
			JSONArray array = new JSONArray(new String(data, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject app = array.getJSONObject(i);
				DpsEnhancedAppInfo info = new DpsEnhancedAppInfo();
				info.name = app.getString("name");
				info.packagename = app.getString("package");
				info.iconUrl = app.optString("icon");
				info.dwndUrl = app.getString("url");
				apps.add(info);
			}
		} catch (JSONException e) {
			apps.clear();
		}
		return apps;
	}

	/** The same app with the same download. */
	public static boolean equals(DpsEnhancedAppInfo a, DpsEnhancedAppInfo b) {
		return a == b || a != null && b != null && a.equals(b) && String.valueOf(a.dwndUrl).equals(String.valueOf(b.dwndUrl));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DpsEnhancedAppInfo && String.valueOf(packagename).equals(String.valueOf(((DpsEnhancedAppInfo) o).packagename));
	}

	@Override
	public int hashCode() {
		return String.valueOf(packagename).hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(packagename);
		dest.writeString(iconUrl);
		dest.writeString(dwndUrl);
		dest.writeInt(checked ? 1 : 0);
	}

	public static final Parcelable.Creator<DpsEnhancedAppInfo> CREATOR = new Parcelable.Creator<DpsEnhancedAppInfo>() {
		public DpsEnhancedAppInfo createFromParcel(Parcel source) {
			DpsEnhancedAppInfo info = new DpsEnhancedAppInfo();
			info.name = source.readString();
			info.packagename = source.readString();
			info.iconUrl = source.readString();
			info.dwndUrl = source.readString();
			info.checked = source.readInt() != 0;
			return info;
		}

		public DpsEnhancedAppInfo[] newArray(int size) {
			return new DpsEnhancedAppInfo[size];
		}
	};
}
