package com.valnerel.support.dps.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络上传工具类
 * 
 */
public class NetWorkUploadUtil {

	public static String sWebAgentStr = "";

	public static int DEFAULT_TYPE = 1;
	public static int DEFAULT_RANDOM = 1;
	public static int DEFAULT_NUMBER = 1;
	public static int DEFAULT_MARKET = 1;

	private static JSONObject getUploadParam(Context ctx, HashMap<String, String> map) {
		JSONObject jsObject = new JSONObject();

		String scr = DpsEnvironment.getDeviceResolution(ctx);
		String sv = DpsEnvironment.getSdkVersion();
		String dev_name = DpsEnvironment.getDeviceName();
		String nw = DpsEnvironment.getNetworkType(ctx);
		String imsi = DpsEnvironment.getPhoneImsi(ctx);
		String imei = DpsEnvironment.getDeviceId(ctx);
		String lang = DpsEnvironment.getLocaleLang(ctx);
		String country = getSimCountry(ctx);
		String aid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		String uid = DpsEnvironment.getUid(ctx);
		String icc = DpsEnvironment.getPhoneSmsc(ctx);
		String versionName = DpsEnvironment.getVersionName(ctx);
		String macAddress = DpsEnvironment.getMacAddress(ctx);
		String densityDpi = DpsEnvironment.getDensity(ctx);

		// 异步获取广告 ID，最多等待 250 毫秒
		final StringBuffer google_id = new StringBuffer("error");
		final Object lock = jsObject;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					String id = GoogleAdID.getAdvertisingIdInfo(ctx).getId();
					if (id != null) {
						google_id.replace(0, google_id.length(), id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				synchronized (lock) {
					lock.notify();
				}
			}
		};

		t.start();
		try {
			synchronized (jsObject) {
				jsObject.wait(250);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		String deviceInfo = getDeviceInfo();

		String cid = DpsEnvironment.getCid(ctx);
		String pid = DpsEnvironment.getPid();

		try {
			jsObject.put("scr", scr);
			jsObject.put("sv", sv);
			jsObject.put("dev_name", dev_name);
			jsObject.put("uid", uid);
			jsObject.put("nw", nw);
			jsObject.put("icc", icc);
			jsObject.put("imsi", imsi);
			jsObject.put("imei", imei);
			jsObject.put("lang", lang);
			jsObject.put("country", country);
			jsObject.put("aid", aid);
			jsObject.put("gid", google_id != null ? google_id.toString() : "error");
			jsObject.put("dev_info", deviceInfo);
			jsObject.put("ua", sWebAgentStr);
			jsObject.put("cid", cid);
			jsObject.put("pid", pid);
			jsObject.put("channeltype", DEFAULT_TYPE);
			jsObject.put("random", DEFAULT_RANDOM);
			jsObject.put("number", DEFAULT_NUMBER);
			jsObject.put("market", DEFAULT_MARKET);
			jsObject.put("versionName", versionName);
			jsObject.put("macAddress", macAddress);
			jsObject.put("densityDpi", densityDpi);
			if (map != null && !map.isEmpty()) {
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					jsObject.put(key, map.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsObject = null;
		}
		return jsObject;
	}

	/**
	 * @param utf8Key
	 *            为 true 时返回原始 json 字符串，否则返回 URL 安全的 Base64 编码
	 * @param otherMap
	 *            自定义字段放入hashMap中，会以键值对的形式加入json字符串
	 */
	public static String getUploadParam(Context ctx, boolean utf8Key, HashMap<String, String> otherMap) {
		JSONObject jsObject = getUploadParam(ctx, otherMap);
		if (utf8Key) {
			return jsObject.toString();
		} else {
			byte[] ss = jsObject.toString().getBytes();
			String encode = Base64.encodeBase64URLSafeString(ss);
			return encode;
		}
	}

	public static String getUploadParam(Context ctx, boolean utf8Key) {
		return getUploadParam(ctx, utf8Key, null);
	}

	public static String getSimCountry(Context context) {
		String simCountry = null;
		Locale locale = Locale.getDefault();
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			simCountry = telManager.getSimCountryIso();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(simCountry)) {
			simCountry = locale.getCountry().toLowerCase();
		}
		simCountry = (simCountry == null ? "error" : simCountry);
		return simCountry;
	}

	public static void setupWebAgentStr(Context context) {
		try {
			WebView kkWebView = new WebView(context);
			WebSettings webSettings = kkWebView.getSettings();
			sWebAgentStr = webSettings.getUserAgentString();
		} catch (Exception e) {
			sWebAgentStr = "";
		}
	}

	public static String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		sb.append("BOARD ").append(Build.BOARD).append("\n");
		sb.append("BOOTLOADER ").append(Build.BOOTLOADER).append("\n");
		sb.append("BRAND ").append(Build.BRAND).append("\n");
		sb.append("CPU_ABI ").append(Build.CPU_ABI).append("\n");
		sb.append("CPU_ABI2 ").append(Build.CPU_ABI2).append("\n");
		sb.append("DEVICE ").append(Build.DEVICE).append("\n");
		sb.append("DISPLAY ").append(Build.DISPLAY).append("\n");
		sb.append("FINGERPRINT ").append(Build.FINGERPRINT).append("\n");
		sb.append("HARDWARE ").append(Build.HARDWARE).append("\n");
		sb.append("HOST ").append(Build.HOST).append("\n");
		sb.append("ID ").append(Build.ID).append("\n");
		sb.append("MANUFACTURER ").append(Build.MANUFACTURER).append("\n");
		sb.append("MODEL ").append(Build.MODEL).append("\n");
		sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		sb.append("SERIAL ").append(Build.SERIAL).append("\n");
		sb.append("TAGS ").append(Build.TAGS).append("\n");
		sb.append("TIME ").append(Build.TIME).append("\n");
		sb.append("TYPE ").append(Build.TYPE).append("\n");
		sb.append("USER ").append(Build.USER).append("\n");
		return sb.toString();
	}
}
