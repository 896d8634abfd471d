/*
 * A single shared helper for a launcher that starts and updates an app package. Build and channel
 * values come from a map that BuildInfo returns; the map is cached in the static infoMaps field,
 * which both the static and instance getters read. Small settings live in several
 * SharedPreferences files, opened in multi-process mode where the platform supports it, so that
 * the app's separate processes all see the same values. Other helpers stop and kill processes and
 * services under the app's own uid, zip and unzip files, and build Base64, URL-encoded JSON from
 * device fields. setContext must run on the instance before most instance methods are used,
 * because they read mContext directly.
 */
package com.galtenor.open;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galtenor.kxqp.sdk.GameSdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared by callers through getInstance; the constructor is private, so that method is the only
 * way to get an instance.
 */
public class GameUtil {

	public static final boolean DEBUG = false; 

	public static final String PLATFORM_DIR = "tmp";

	private static final String TAG = "GameUtil";

	/**
	 * Filled lazily by getInstance on the first call and then returned on every later call.
	 */
	public static GameUtil instance = null;

	public static final Object extractSync = new Object();

	public static final Object overlaySync = new Object();

	/**
	 * Holds 0 until setScreenWidth is called; nothing in this class measures the screen.
	 */
	private int screenWidth;

	private int screenHeight;

	/**
	 * Target for sendMessage; while it is null, messages are dropped.
	 */
	private Handler handler = null;

	private String logid = null;

	/**
	 * Last value getPkId read from the lbpkid asset; if a later read fails, the earlier value is
	 * kept.
	 */
	private String pkid = null;

	/**
	 * Cached by getThirdPkgName once it is resolved, so the archive is parsed only until one
	 * lookup succeeds.
	 */
	private String thirdPkg = null;

	/**
	 * A public list of eight asset entry paths, grouped under one array.
	 */
	public static final String[] reserve = {"assets/background.png", "assets/main.jar", 
		"assets/kxqpplatform.jar", "assets/logid", "assets/lbpkid",
		"assets/origFiles.txt", "assets/origFilesVer.txt", "assets/extract"};

	static final Map mOverlayAssetsMap = new OverlayAssetsMap();

	private static final Map mOverlayMetaInfMap = new OverlayMetaInfMap();

	private static final String[] mOverlayMetaInfFuzzyMap = {"META-INF/cychannel", "META-INF/cyversion"};

	/**
	 * Set by setContext. getPkId, getSDKDataParam and getSurveyData skip their work when it is
	 * null; most other instance methods use it without checking.
	 */
	Context mContext = null;

	/**
	 * These three flags are changed only through their setters and read back by the matching
	 * is-methods; nothing in this class changes them by itself.
	 */
	boolean extracting = false;

	boolean firstStart = false;

	boolean assetsing = false;

	/**
	 * Captured when the instance is built; setContext also passes the new context on to it.
	 */
	VersionManager vm = VersionManager.getInstance();

	private GameUtil() {
	}

	/**
	 * Returns null for a null drawable. A BitmapDrawable hands back the bitmap it already wraps;
	 * any other drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}else{
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();

				// Drawables with no intrinsic size, such as a ColorDrawable, report -1 here, so no
				// bitmap size can be worked out and null is returned.
				if (width < 0 || height < 0) {
					return null;
				}

				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmap);
				// A drawable's default bounds are empty, so without setting them to the whole
				// canvas the draw call would paint nothing into the new bitmap.
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
		}

		return bitmap;
	}

	/**
	 * Static cache of the build info map, shared by every getter in this class. It stays null
	 * until the first getAllInfos call and is replaced only when force is true.
	 */
	private static Map infoMaps = null;
	/**
	 * Loads the map only on first use unless force is set; the getCompVersion-style getters pass
	 * true so that they see values written since the last load.
	 */
	public static void getAllInfos(Context context, boolean force) {
		if (infoMaps == null || force) {
			infoMaps = BuildInfo.getBuildInfo(context);
		}
	}

	/**
	 * Returns false, meaning the old start-up path should be skipped, only when the app is not
	 * running on the VM and either a new version exists while this is the main process, or the
	 * process name has one of the platform plugin, lebian, download or lbmain suffixes. For
	 * example, off the VM, "pkg:download" gives false; "pkg" with no new version gives true; on
	 * the VM the result is always true.
	 */
	public boolean execOldOnCreate(Context context, String pname) {
		boolean execOld = true;
		VersionManager.getInstance().setContext(context);
		boolean hasNew = VersionManager.getInstance().hasNewVersion();
		boolean onvm = GameSdk.isRunningOnVm(context);
		// The onvm test guards the whole parenthesised OR group, so every process-name case is
		// ignored when the app is running on the VM.
		if (onvm == false && ((hasNew && pname.equals(context.getPackageName())) 
				|| pname.contains(":platform.gameplugin")|| pname.endsWith(":lebian") 
				|| pname.endsWith(":download") || pname.endsWith(":lbmain"))) {
			execOld = false;
		}
		Log.d(TAG, "exec=" + execOld + ", hasNewVersion=" + hasNew + ", pName=" + pname + ", onvm=" + onvm);
		return execOld;
	}

	/**
	 * Reads "apkmainch" from the cached map as a decimal string and parses it. A stored "0" is
	 * replaced by MAIN_CHID before parsing, so the result is never 0 when the map reports "0".
	 */
	public static int getApkMainCh(Context context) {
		getAllInfos(context, false);
		String mainCh = "0";
		if (infoMaps != null) {
			mainCh = (String) infoMaps.get("apkmainch");
		}
		if (mainCh.equals("0")) {
			mainCh = MAIN_CHID;
		}
		return Integer.parseInt(mainCh);
	}

	/**
	 * Same steps as the static overload, but it uses mContext, so setContext must have run first.
	 */
	public int getApkMainCh() {
		getAllInfos(mContext, false);
		String mainCh = "0";
		if (infoMaps != null) {
			mainCh = (String) infoMaps.get("apkmainch");
		}
		if (mainCh.equals("0")) {
			mainCh = MAIN_CHID;
		}
		return Integer.parseInt(mainCh);
	}

	/**
	 * Joins the main channel number and the client channel id as text, with no separator: a main
	 * channel of 120 and a client id of "7" give "1207".
	 */
	public String getApkChInfo() {
		return String.valueOf(getApkMainCh()) + getClientChId();
	}

	/**
	 * Unlike the main channel, a sub channel of "0" has no fallback and is returned as 0.
	 */
	public static int getApkSubCh(Context context) {
		getAllInfos(context, false);
		String subCh = "0";
		if (infoMaps != null) {
			subCh = (String) infoMaps.get("apksubch");
		}
		return Integer.parseInt(subCh);
	}

	public int getApkSubCh() {
		getAllInfos(mContext, false);
		String subCh = "0";
		if (infoMaps != null) {
			subCh = (String) infoMaps.get("apksubch");
		}
		return Integer.parseInt(subCh);
	}

	/**
	 * Parses an APK that is not installed and points its sourceDir and publicSourceDir at that
	 * file, so that PackageManager loads the icon from the archive's own resources. Returns null
	 * when the archive cannot be parsed.
	 */
	public static Drawable getAppIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = getPackageInfo(context, apkPath);
		Drawable icon = null;
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
			}
			icon = pm.getApplicationIcon(appInfo);
		}
		return icon;
	}

	/**
	 * With external storage mounted, this gives a hidden folder "<external>/.<package>/";
	 * otherwise it gives the app's private data folder. Both results end with a slash, so callers
	 * can append names directly.
	 */
	public static String getAppRootDir(Context context) {
		String pn = context.getPackageName();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString() + "/." + pn + "/";
		} else {
			return "/data/data/" + pn + "/";
		}
	}

	/**
	 * File.getFreeSpace exists only from API 9, so FROYO (API 8) and earlier fall back to StatFs.
	 * blockSize is a long, so the product is computed in 64 bits: 2,000,000 blocks × 4096 bytes =
	 * 8,192,000,000 bytes, which is beyond int range.
	 */
	public static long getFreeSpace(File file) {
		long freeSpace;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			freeSpace = stat.getAvailableBlocks() * blockSize;
		} else {
			// For a plain file path, its parent folder is measured, because the free space belongs
			// to the volume that holds the file.
			freeSpace = (file.isDirectory() ? file : file.getParentFile()).getFreeSpace();
		}
		return freeSpace;
	}

	/**
	 * The same calculation as the File overload, taking a path string; on newer APIs the path is
	 * wrapped in a File first.
	 */
	public static long getFreeSpace(String path) {
		long freeSpace;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			freeSpace = stat.getAvailableBlocks() * blockSize;
		} else {
			File file = new File(path);
			freeSpace = (file.isDirectory() ? file : file.getParentFile()).getFreeSpace();
		}
		return freeSpace;
	}

	/**
	 * Performs a blocking GET with a 60 s connect timeout and a 30 s read timeout. The body is
	 * decoded as UTF-8 only for status 200; any other status, and any exception, gives null.
	 */
	public static String getHttpResponse(URI uri) {
		String result = null;
		try {
			HttpGet request = new HttpGet();
			request.setURI(uri);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Main channel used when the build info reports "0" for apkmainch.
	 */
	private static final String MAIN_CHID = "59385";

	public static GameUtil getInstance() {
		if (instance == null) {
			instance = new GameUtil();
		}
		return instance;
	}

	/**
	 * Reads "otaver" from the cached map and parses it as a decimal int; it does not force a
	 * reload.
	 */
	public static int getOTAVersion(Context context) {
		getAllInfos(context, false);
		String otaStr = "0";
		if (infoMaps != null) {
			otaStr = (String) infoMaps.get("otaver");
		}
		return Integer.parseInt(otaStr);
	}

	/**
	 * Returns the "platform" entry, or "1" when the map is missing or has no such key.
	 */
	public String getPlatformType(Context context) {

		getAllInfos(context, false);

		if (infoMaps != null && infoMaps.containsKey("platform")) {
			return (String) infoMaps.get("platform");
		} else {
			return "1";
		}
	}

	/**
	 * Reads the int meta-data "ShellVersion" from the app's manifest. A missing key gives 0 from
	 * Bundle.getInt. Any failure, including an app with no meta-data bundle, is logged and also
	 * gives 0.
	 */
	public static int getShellVersion(Context context) {
		int ver = 0;
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			ver = metaData.getInt("ShellVersion");
		} catch(Exception e) {
			Log.d(TAG, "getShellVersion e:" + e);
		}
		return ver;
	}

	/**
	 * Multi-process mode on API 11 and up lets this process see values another process wrote. The
	 * result is "" when the key was never stored, and null only if reading the preferences throws.
	 */
	public static String getSpareDomain(Context context) {
		String domain = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences("excl_lb_domain", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
			domain = preferences.getString("spareDomainOpen", "");
		} catch(Exception e) {
			Log.d(TAG, "getSpareDomain e:" + e);
		}
		return domain;

	}

	/**
	 * Asks for just the top task and returns its top activity's class name, or null when the task
	 * list is empty.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (!runningTaskInfos.isEmpty()) {
			return runningTaskInfos.get(0).topActivity.getClassName();
		}
		return null;
	}

	/**
	 * Returns "0" only when the map itself is null; otherwise it returns whatever is stored under
	 * "vercode".
	 */
	public static String getVersionCode(Context context) {
		getAllInfos(context, false);
		if (infoMaps != null) {
			return (String) infoMaps.get("vercode");
		}
		return "0";
	}

	public static String getVersionName(Context context) {
		getAllInfos(context, false);
		if (infoMaps != null) {
			return (String) infoMaps.get("vername");
		}
		return "";
	}

	/**
	 * True when the top task's top activity belongs to this package; the result is logged either
	 * way.
	 */
	public static boolean isForwardground(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		boolean forwardground = false;
		if (!runningTaskInfos.isEmpty() && runningTaskInfos.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
			Log.d(TAG, "is forwardground");
			forwardground = true;
		} else {
			Log.d(TAG, "is not forwardground");
		}
		return forwardground;
	}

	/**
	 * setPackage limits delivery to receivers in this app; the infoId value travels under the
	 * "result" extra.
	 */
	public static void sendUpdateInfo(Context context, int infoId) {
		Log.d(TAG, "sendUpdateInfo infoId:" + infoId);
		Intent intent = new Intent("com.galtenor.open.action.updateInfo");
		intent.setPackage(context.getPackageName());
		intent.putExtra("result", infoId);
		context.sendBroadcast(intent);
	}

	/**
	 * Recursively adds files to the stream and deletes each source after writing it, so the
	 * archive takes the files' place. Entry paths are built from the parent folder, a separator
	 * and the name: folder "" with "a.txt" gives "a.txt", and folder "logs" with "x" gives
	 * "logs/x". Folders get no entry of their own.
	 */
	static void zipFile(File inputFile, ZipOutputStream ouputStream, String outputFolder) throws IOException { 
		String path = (outputFolder + ((outputFolder.trim().length() == 0) ? "" : File.separator)
				+ inputFile.getName());
		// Turns the name into ISO-8859-1 bytes, then decodes those bytes as GB2312 before using
		// the result as the entry name.
		path = new String(path.getBytes("8859_1"), "GB2312"); 
		if (inputFile.isDirectory()) { 
			File[] fl = inputFile.listFiles(); 
			for (File fileobj : fl) { 
				zipFile(fileobj, ouputStream, path); 
			}
			// Runs after every child has been zipped and deleted, so the folder is empty by then
			// and can be removed.
			inputFile.delete();
		} else { 
			byte[] b = new byte[1024];  
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream( 
					inputFile), 1024);  
			// The entry has to be opened before its bytes are written; closeEntry below ends it
			// before the next entry starts.
			ouputStream.putNextEntry(new ZipEntry(path)); 
			int len = 0;  
			while ((len = bis.read(b)) != -1) {  
				ouputStream.write(b, 0, len);  
			}  
			bis.close();  
			ouputStream.flush(); 
			ouputStream.closeEntry(); 
			inputFile.delete(); 
		}
	} 

	/**
	 * Each top-level file starts with an empty folder name, so its entries begin at its own name.
	 * Closing the stream writes the archive's central directory. The source files are deleted as
	 * they are added.
	 */
	public static void zipFiles(File[] files, File destFile) throws IOException { 
		ZipOutputStream outputStream = new ZipOutputStream(new  
				BufferedOutputStream(new FileOutputStream(destFile), 1024));  
		for (File fileobj : files) { 
			zipFile(fileobj, outputStream, ""); 
		}  
		outputStream.close();  
	}

	/**
	 * When enableFlag is true, every content provider of this app is set to DISABLED; when false,
	 * each is set back to DEFAULT. Only providers whose current state differs are changed, and the
	 * method returns true if at least one change was made. The request includes disabled
	 * components, so providers that are already disabled are still found.
	 */
	public boolean checkProviders(boolean enableFlag) {
		boolean flag = false;
		String pn = mContext.getPackageName();
		PackageManager pm = mContext.getPackageManager();
		if (pm != null) {
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(pn, PackageManager.GET_PROVIDERS | PackageManager.GET_DISABLED_COMPONENTS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (info != null) {
				if (info.providers != null) {
					int expectedFlag = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
					if (enableFlag) {
						expectedFlag = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
					}
					for (ProviderInfo p : info.providers) {
						ComponentName componentName = new ComponentName(pn, p.name);
						int oldFlag = pm.getComponentEnabledSetting(componentName);
						Log.d(TAG, "checkProviders name=" + p.name + ", expected=" + expectedFlag + ", old=" + oldFlag);
						if (expectedFlag != oldFlag) {
							// DONT_KILL_APP keeps the app's process alive while the component
							// state changes.
							pm.setComponentEnabledSetting(componentName, enableFlag?PackageManager.COMPONENT_ENABLED_STATE_DISABLED:PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
							int newflag = pm.getComponentEnabledSetting(componentName);
							Log.d(TAG, "old=" + oldFlag + ", set=" + (enableFlag?PackageManager.COMPONENT_ENABLED_STATE_DISABLED:PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) 
									+ ", newflag=" + newflag + ", COMPONENT_ENABLED_STATE_DISABLED=" + PackageManager.COMPONENT_ENABLED_STATE_DISABLED + ", COMPONENT_ENABLED_STATE_DEFAULT=" + PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
							flag = true;
						}
					}
					// Records the requested state under "pro_disabled" whenever the provider list
					// exists, even if no provider needed a change.
					mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putBoolean("pro_disabled", enableFlag).commit();
				}
			}
		}
		return flag;
	}

	/**
	 * Returns the MD5 of the file as 32 lowercase hex characters. It returns null for a null or
	 * empty path, for a missing file, or if reading fails.
	 */
	public String computeFileMd5(String filePath) {
		String md5Str = null;

		if (filePath != null && filePath.length() != 0) {
			File file = new File(filePath);

			if (file != null && file.exists()) {
				byte[] buffer = new byte[1024];

				MessageDigest digest = null;

				try {
					int len = -1;

					digest = MessageDigest.getInstance("MD5");

					FileInputStream fi = new FileInputStream(file);

					while ((len = fi.read(buffer, 0, 1024)) != -1) {
						digest.update(buffer, 0, len);
					}

					fi.close();
				} catch (Exception e) {
					e.printStackTrace();
					return md5Str;
				}

				byte[] b = digest.digest();

				StringBuffer buf = new StringBuffer();

				for (int i = 0; i < b.length; i++) {
					// Adding 0x100 gives a value from 0x100 to 0x1FF, which always has three hex
					// digits; dropping the first one keeps a zero-padded pair. For example, 0x0A
					// becomes 0x10A, then "10a", then "0a".
					buf.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
				}

				md5Str = buf.toString();
			}
		}

		return md5Str;
	}

	/**
	 * Copies bytes in 8 KB chunks and lets IOExceptions reach the caller.
	 */
	public void copyFile(File sourceFile, File destFile) throws IOException {

		Log.d(TAG, "copyFile " + sourceFile.getPath() + " to " + destFile.getPath());

		// When both path strings are the same, nothing is copied, because opening destFile for
		// writing would empty the source before it could be read.
		if (!sourceFile.getPath().equals(destFile.getPath())) {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
			InputStream is = new BufferedInputStream(new FileInputStream(sourceFile));

			int len = 0;

			byte[] buffer = new byte[8192];

			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}

			is.close();
			os.flush();
			os.close();
		}
	}

	public void copyMetaInfo(String src, String dest) {
	}

	/**
	 * Implemented in native code; a library that provides it must be loaded before the call, or it
	 * throws UnsatisfiedLinkError.
	 */
	public native boolean copyMetaInfo(String arg1, String arg2, String arg3);

	/**
	 * Returns true only when the active network is connected and is a mobile network. Wi-Fi, any
	 * other network type, no network, and any failure all give false.
	 */
	public boolean dataConnection() {

		try {
			ConnectivityManager cm =(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo info = cm.getActiveNetworkInfo(); 
			if (info == null || info.isConnected() == false) { 
				return false; 
			} 
			int nType = info.getType(); 
			if (nType == ConnectivityManager.TYPE_MOBILE) { //为Mobile网络 
				return true; 
			} 
			if (nType == ConnectivityManager.TYPE_WIFI) { //为WIFI网络 
				return false; 
			} 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}

		return false;
	}

	/**
	 * Sets every broadcast receiver whose class name does not start with "com.galtenor" back to
	 * the state declared in its manifest, leaving receivers with that prefix as they are.
	 */
	public void enableReceivers(Context context) {
		String pn = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		if (pm != null) {

			PackageInfo info = null;

			try {
				info = pm.getPackageInfo(pn, PackageManager.GET_RECEIVERS);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (info != null) {
				ActivityInfo[] recivers = info.receivers;

				for (ActivityInfo r : recivers) {
					if (!r.name.startsWith("com.galtenor")) {
						ComponentName componentName = new ComponentName(pn, r.name);

						pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
					}
				}
			}
		}
	}	

	/**
	 * Writes the first entry whose name contains frameFileName anywhere to destPath +
	 * frameFileName. destPath is joined directly, so it must end with a separator. With
	 * "frame.jar", either "assets/frame.jar" or "lib/frame.jar.bak" can match, whichever the
	 * archive lists first. It returns true even when nothing matched; it returns false only on an
	 * exception.
	 */
	public boolean extractFrame(String zipFile, String destPath, String frameFileName) {
		try {
			ZipFile localZipFile = new ZipFile(zipFile);

			Enumeration entries = localZipFile.entries();

			int len = 0;

			byte[] buffer = new byte[1024];

			new File(destPath).mkdirs();

			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();

				String entryName = entry.getName();

				if (entryName.indexOf(frameFileName, 0) != -1) {
					if (!entry.isDirectory()) {

						OutputStream os = new BufferedOutputStream(new FileOutputStream(destPath + frameFileName));

						InputStream is = new BufferedInputStream(localZipFile.getInputStream(entry));

						while ((len = is.read(buffer, 0, buffer.length)) != -1) {
							os.write(buffer, 0, len);
						}

						is.close();
						os.flush();
						os.close();
					}

					// The loop stops at the first match; if that match is a folder, nothing is
					// written.
					break;
				}
			}

			localZipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public String getAndroidVersion() {
		String androidStr = "";
		try {
			androidStr = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidStr;
	}

	/**
	 * Forces a reload of the build info map, then parses "compver" as a decimal int.
	 */
	public int getCompVersion(Context context) {
		getAllInfos(context, true);
		String otaStr = "0";
		if (infoMaps != null) {
			otaStr = (String) infoMaps.get("compver");
		}
		return Integer.parseInt(otaStr);
	}

	/**
	 * Also forces a reload, so a "currcompver" value written after start-up is seen.
	 */
	public int getCurrentCompVersion() {
		getAllInfos(mContext, true);
		String otaStr = "0";
		if (infoMaps != null) {
			otaStr = (String) infoMaps.get("currcompver");
		}
		return Integer.parseInt(otaStr);
	}

	/**
	 * Returns the "currmainver" text as stored, with no parsing. "0" is used only when the map is
	 * null.
	 */
	public String getCurrentMainVersion() {
		getAllInfos(mContext, true);
		String mainVer = "0";
		if (infoMaps != null) {
			mainVer = (String) infoMaps.get("currmainver");
		}
		return mainVer;
	}

	/**
	 * Looks for the client channel in three places, in order: the "clientchid" preference, then
	 * the manifest meta-data "ClientChId" read as a string, then the same key read as an int. It
	 * returns "0" when none of these gives a value.
	 */
	public String getClientChId() {

		String clientChId = null;
		SharedPreferences sp = mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);

		clientChId = sp.getString("clientchid", null);

		if (clientChId == null) {
			try {
				PackageManager pm = mContext.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle mm = ai.metaData;

				clientChId = mm.getString("ClientChId");

				// A numeric value in android:value is stored in the manifest as an int, so
				// getString returns null for it. The -123456 default shows whether the int key was
				// present at all.
				if (clientChId == null) {
					int cid = mm.getInt("ClientChId", -123456);
					if (cid != -123456) {						
						clientChId = String.valueOf(cid);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "getClientChId e:" + e);
			}
		}

		return clientChId == null ? "0" : clientChId;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Finds this process's name by matching its pid among the running processes; returns null if
	 * it is not listed.
	 */
	public String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				Log.d(TAG, "pid="+pid+", name="+appProcess.processName);
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * The shell version is cached under "currentShellVersion". It is read again from the manifest
	 * and stored again whenever that value is missing or the shell.jar file under
	 * .platformcache/tmp/shell is absent. A manifest value of 0 is stored as "0".
	 */
	public String getCurrentShellVersion() {
		String ret = mContext.getSharedPreferences("excl_lb_shell", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).getString("currentShellVersion", null);
		boolean fe = new File("/data/data/" + mContext.getPackageName() + "/.platformcache/tmp/shell/shell.jar").exists();
		if (ret == null || fe == false) {
			ret = String.valueOf(getShellVersion());
			saveShellVersionToFile(ret);
		}
		return ret;
	}

	public String getCurrentShellVersion(Context context) {
		String ret = context.getSharedPreferences("excl_lb_shell", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).getString("currentShellVersion", null);
		// The file check builds its path from mContext, not from the context argument, so
		// setContext must have run even for this overload.
		boolean fe = new File("/data/data/" + mContext.getPackageName() + "/.platformcache/tmp/shell/shell.jar").exists();
		if (ret == null || fe == false) {
			ret = String.valueOf(getShellVersion(context));
			saveShellVersionToFile(ret, context);
		}
		return ret;
	}

	/**
	 * Returns "" if the lookup throws. getDeviceId can itself return null, which the JSON builders
	 * below leave out.
	 */
	public String getIMEI(Context context) {
		String tail = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			tail = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tail;
	}

	public String getIMSI(Context context) {
		String subId = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			subId = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subId;
	}
	
	public String getModel() {
		String modelStr = "";
		try {
			modelStr = android.os.Build.BRAND + " " + android.os.Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modelStr;
	}

	/**
	 * Joins the type and subtype names with no separator: "MOBILE" and "LTE" give "MOBILELTE",
	 * while Wi-Fi, whose subtype name is empty, gives just "WIFI". Returns "" when there is no
	 * active network.
	 */
	public String getNetType(Context context) {
		String ret = "";
		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				ret = networkInfo.getTypeName() + networkInfo.getSubtypeName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Instance form of getOTAVersion; it reads "otaver" through mContext and does not force a
	 * reload.
	 */
	public int getOTAVersion() {
		getAllInfos(mContext, false);
		String otaStr = "0";
		if (infoMaps != null) {
			otaStr = (String) infoMaps.get("otaver");
		}
		return Integer.parseInt(otaStr);
	}

	/**
	 * Parses an APK file that is not installed; returns null when the file cannot be parsed or the
	 * call throws.
	 */
	public PackageInfo getPackageInfo(String platformPath) {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo platformInfo = null;
		try {
			platformInfo = packageManager.getPackageArchiveInfo(platformPath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return platformInfo;
	}

	/**
	 * Static form of the archive parse, taking the context as an argument instead of using
	 * mContext.
	 */
	public static PackageInfo getPackageInfo(Context context, String platformPath) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo platformInfo = null;
		try {
			platformInfo = packageManager.getPackageArchiveInfo(platformPath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return platformInfo;
	}

	/**
	 * Builds the launch bundle. "oldvername" comes from the stored value, or from the installed
	 * versionName when nothing is stored. "newvername" is the archive's version. "updated" is set
	 * to true when the archive version equals the pending "newvername". For example, with a stored
	 * newvername "2.1" and an archive at "2.1", updated is true, oldvername becomes "2.1" and
	 * newvername is cleared, so the next call does not report the update again.
	 */
	public Bundle getParam(String apkPath) {
		Bundle param = new Bundle();

		SharedPreferences spf = mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
		String newVerName = spf.getString("newvername", null);
		String oldVerName = spf.getString("oldvername", null);

		PackageInfo packageInfo = getPackageInfo(apkPath);
		
		if (oldVerName == null) {
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				oldVerName = pi.versionName;
			} catch (Exception e) {
				;
			}
		}
		
		param.putString("oldvername", oldVerName);
		
		if (packageInfo != null && packageInfo.versionName != null) {
			param.putString("newvername", packageInfo.versionName);
			if (packageInfo.versionName.equals(newVerName)) {
				param.putBoolean("updated", true);
			}
			
			spf.edit().putString("oldvername", packageInfo.versionName).commit();
			spf.edit().remove("newvername").commit();
		}
		
		return param;
	}

	/**
	 * Reads the first line of the lbpkid asset on every call. If the asset cannot be opened, the
	 * value from the last successful read is returned, or null if there was none.
	 */
	public String getPkId() {
		if (mContext != null) {
			try {
				InputStream inputStream = mContext.getResources().getAssets().open("lbpkid");

				InputStreamReader inStream = new InputStreamReader(inputStream);

				BufferedReader buffReader = new BufferedReader(inStream);

				pkid =	buffReader.readLine();

				buffReader.close();
			} catch (Exception e) {
				Log.d(TAG, "getPkId:"+e);
			}
		}
		return pkid;
	}

	/**
	 * Instance form of getPlatformType; it also falls back to "1" when the key is missing.
	 */
	public String getPlatformType() {
		getAllInfos(mContext, false);
		if (infoMaps != null && infoMaps.containsKey("platform")) {
			return (String) infoMaps.get("platform");
		} else {
			return "1";
		}
	}

	/**
	 * Resolves the version code of the app that is actually running. The config file is found at
	 * the stored "resExtracted" path + "3rd/config/" + "components", and its savePath archive
	 * gives the version code. If any step is missing, the build info "vercode" is used.
	 * "resExtracted" must end with a separator, because the parts are joined directly.
	 */
	public String getRunningVersionCode() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
		String platFormPath = sharedPreferences.getString("resExtracted", null);
		String configName = sharedPreferences.getString("components", "");
		String runningCode = null;
		if (platFormPath != null) {
			if (configName != null) {
				if (new File(platFormPath + "3rd/config/" + configName).exists()) {
					ConfigInfo configInfo = VersionManager.parseLocalConfig(platFormPath + "3rd/config/" + configName);
					if (configInfo != null) {
						String path = configInfo.savePath;
						if (path != null && new File(path).exists()) {
							runningCode = String.valueOf(getVerCodeFromApk(path));
						}
					}
				}
			}
		}
		if (runningCode == null) {
			runningCode = getVersionCode(mContext);
		}
		return runningCode;
	}

	/**
	 * Looks for the channel id in order: the "savedch" preference, then the game_res/savedch file
	 * on external storage, then main and sub channels computed fresh. A main channel of 120 and a
	 * sub channel of 3 give "1203". The computed value is returned even if saving it fails.
	 */
	public String getSavedChId() {
		String chId = null;
		try {
			SharedPreferences spf = mContext.getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
			chId = spf.getString("savedch", null);

			if (chId == null && hasExternalStorage()) {

				String pn = mContext.getPackageName();

				String destPath = Environment.getExternalStorageDirectory().toString() + "/." + pn + "/game_res/savedch";

				File desFile = new File(destPath);

				if (desFile != null && desFile.exists()) {
					InputStreamReader inStream = new InputStreamReader(new FileInputStream(desFile));

					BufferedReader buffReader = new BufferedReader(inStream);

					chId = buffReader.readLine();

					buffReader.close();
				}
			}

			if (chId == null) {
				chId = String.valueOf(getApkMainCh()) + String.valueOf(getApkSubCh());
				saveChId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chId;
	}

	/**
	 * Mode 0 is MODE_PRIVATE. Returns null until saveChInfo has run.
	 */
	public String getSavedChInfo() {
		SharedPreferences chInfoSP =  mContext.getSharedPreferences("excl_lb_chInfo", 0);
		return chInfoSP.getString("chinfo", null);
	}

	/**
	 * Builds a JSON object from the device fields, leaving out any that are empty. It
	 * Base64-encodes the JSON text, then URL-encodes the result. Base64.DEFAULT wraps lines every
	 * 76 characters and adds a newline, so URL encoding is what keeps the newlines, '+', '/' and
	 * '=' intact inside a query string. Returns "" when mContext is null.
	 */
	public String getSDKDataParam() {

		JSONObject jsobj;

		String data = "";

		if (mContext != null) {
			String sdkVer = getSDKVersion();
			String androidVer = getAndroidVersion();
			String model = getModel();
			String tail = getIMEI(mContext);
			String subId = getIMSI(mContext);
			String screen = getScreenDensity(mContext);
			String net = getNetType(mContext);
			String totalMem = getTotalMemory();
			Log.d(TAG, "getSDKDataParam totalmem:" + totalMem);
			String pkg = mContext.getPackageName();
			// The version code of the app's own installed APK. A failed parse gives 0, which
			// becomes "0" and is still added.
			String gamever = String.valueOf(getVerCodeFromApk(mContext.getApplicationContext().getPackageResourcePath()));

			jsobj = new JSONObject();

			try {
				if (sdkVer != null && sdkVer.length() > 0) {
					jsobj.put("sdkver", sdkVer);
				}

				if (androidVer != null && androidVer.length() > 0) {
					jsobj.put("andver", androidVer);
				}

				if (model != null && model.length() > 0) {
					jsobj.put("model", model);
				}

				if (screen != null && screen.length() > 0) {
					jsobj.put("screen", screen);
				}

				if (net != null && net.length() > 0) {
					jsobj.put("nettype", net);
				}

				if (tail != null && tail.length() > 0) {
					jsobj.put("imei", tail);
				}
				
				if (subId != null && subId.length() > 0) {
					jsobj.put("imsi", subId);
				}
				
				if (totalMem != null && totalMem.length() > 0) {
					jsobj.put("meminfo", totalMem);
				}
				
				if (pkg != null && pkg.length() > 0) {
					jsobj.put("pkgname", pkg);
				}
				
				if (gamever != null && gamever.length() > 0) {
					jsobj.put("gver", gamever);
				}

				// getBytes uses the platform default charset, which is UTF-8 on Android.
				byte[] utf8 = jsobj.toString().getBytes();

				data = Base64.encodeToString(utf8, Base64.DEFAULT);

				data = URLEncoder.encode(data, "UTF-8");
			} catch (JSONException e) {
				e.printStackTrace();		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public String getSDKVersion() {
		String sdkStr = "";
		try {
			int ver = android.os.Build.VERSION.SDK_INT;
			sdkStr = Integer.toString(ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkStr;
	}

	/**
	 * Despite the name, this returns pixel dimensions as width x height, such as "1080x1920", and
	 * never a density value.
	 */
	public String getScreenDensity(Context context) {
		String densityStr = "";

		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			densityStr = dm.widthPixels + "x" + dm.heightPixels;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return densityStr;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getShellVersion() {
		int ver = 0;
		try {
			PackageManager manager = mContext.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			ver = metaData.getInt("ShellVersion");
		} catch(Exception e) {
			Log.d(TAG, "getShellVersion e:" + e);
		}
		return ver;
	}

	/**
	 * Takes the first signing certificate as a hex string and keeps at most 128 characters, which
	 * covers the first 64 bytes. Returns "" on failure.
	 */
	public String getSignature(Context context) {
		String signature = "";

		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			android.content.pm.Signature[] signs = pinfo.signatures;

			signature = signs[0].toCharsString();

			if (signature != null && signature.length() > 128) {
				signature = signature.substring(0, 128);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return signature;
	}

	/**
	 * The same encoding as getSDKDataParam, but with only five fields: SDK level, Android release,
	 * model, IMEI and IMSI.
	 */
	public String getSurveyData() {

		JSONObject jsobj;

		String data = "";

		if (mContext != null) {
			String sdkVer = getSDKVersion();

			String androidVer = getAndroidVersion();

			String model = getModel();

			String tail = getIMEI(mContext);

			String subId = getIMSI(mContext);

			jsobj = new JSONObject();

			try {
				if (sdkVer != null && sdkVer.length() > 0) {
					jsobj.put("sdkver", sdkVer);
				}

				if (androidVer != null && androidVer.length() > 0) {
					jsobj.put("andver", androidVer);
				}

				if (model != null && model.length() > 0) {
					jsobj.put("model", model);
				}

				if (tail != null && tail.length() > 0) {
					jsobj.put("imei", tail);
				}
				
				if (subId != null && subId.length() > 0) {
					jsobj.put("imsi", subId);
				}

				byte[] utf8 = jsobj.toString().getBytes();

				data = Base64.encodeToString(utf8, Base64.DEFAULT);

				data = URLEncoder.encode(data, "UTF-8");
			} catch (JSONException e) {
				e.printStackTrace();		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * The archive path is the stored "resExtracted" value joined to "components". When both are
	 * absent, the path is "" and the lookup is skipped. A failed parse is caught, so thirdPkg
	 * stays null and the lookup runs again on the next call.
	 */
	public String getThirdPkgName() {
		if (thirdPkg == null) {
			try {
				SharedPreferences spf = mContext.getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
				String path = spf.getString("resExtracted", "") + spf.getString("components", "");

				if (path != null && path.length() > 0) {
					PackageInfo pi = getPackageInfo(path);
					thirdPkg = pi.applicationInfo.packageName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return thirdPkg;
	}

	/**
	 * Reads the size in KB from the first line of /proc/meminfo, such as "MemTotal:  2048000 kB",
	 * which splits into index 1 = "2048000". Values under 1024 are shown in KB; values under
	 * 1048576 become whole MB (2048000 / 1024 = "2000MB"); larger values become GB with two
	 * decimals (3145728 KB gives "3.00GB"). A failed read leaves 0, which gives "0KB".
	 */
	public String getTotalMemory() {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		long initial_memory = 0;

		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// first line holds the total memory in KB
			initial_memory = Long.valueOf(localBufferedReader.readLine().split("\\s+")[1]);
			localBufferedReader.close();

		} catch (Exception e) {

		}
		if (initial_memory < 1024) {
			return String.valueOf(initial_memory) + "KB";
		}
		
		if (initial_memory < 1048576) {
			return String.valueOf(initial_memory / 1024) + "MB";
		}
		
		
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is.
		return String.format(Locale.ENGLISH, "%.2fGB", ((float)initial_memory / 1024f / 1024f));
	}

	/**
	 * Returns 0 when no "uid" has been stored.
	 */
	public int getUserId() {
		SharedPreferences spf = mContext.getSharedPreferences("excl_lb_uid", 0);
		return spf.getInt("uid", 0);
	}

	/**
	 * Despite its name, the argument is an archive file path. The method returns that archive's
	 * versionCode, or 0 when parsing fails.
	 */
	public int getVerCodeFromApk(String pkgName) {
		PackageInfo packageInfo;
		int verCode = 0;
		try {
			packageInfo = mContext.getPackageManager().getPackageArchiveInfo(pkgName, PackageManager.GET_ACTIVITIES);
			verCode = packageInfo.versionCode;
		} catch (Exception e) {
			;
		}
		return verCode;
	}

	/**
	 * Unlike checkProviders, this sets the target state on every provider, changed or not. The
	 * query does not ask for disabled components, so providers that are already disabled can be
	 * left out of the list.
	 */
	public void handleProviders(boolean enableFlag) {
		String pn = mContext.getPackageName();
		PackageManager pm = mContext.getPackageManager();
		if (pm != null) {
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(pn, PackageManager.GET_PROVIDERS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (info != null) {
				if (info.providers != null) {
					for (ProviderInfo p : info.providers) {
						Log.d(TAG, "handleProviders name="  + p.name);
						ComponentName componentName = new ComponentName(pn, p.name);
						int oldFlag = pm.getComponentEnabledSetting(componentName);
						pm.setComponentEnabledSetting(componentName, enableFlag?PackageManager.COMPONENT_ENABLED_STATE_DISABLED:PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
						int newflag = pm.getComponentEnabledSetting(componentName);
						Log.d(TAG, "old=" + oldFlag + ", set=" + (enableFlag?PackageManager.COMPONENT_ENABLED_STATE_DISABLED:PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) 
								+ ", newflag="+ newflag +", COMPONENT_ENABLED_STATE_DISABLED="+ PackageManager.COMPONENT_ENABLED_STATE_DISABLED +", COMPONENT_ENABLED_STATE_DEFAULT=" + PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
					}

					mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putBoolean("pro_disabled", enableFlag).commit();
				}
			}
		}
	}

	public boolean hasExternalStorage() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public boolean isAssetsing() {
		return assetsing;
	}

	public boolean isExtracting() {
		return extracting;
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is connected.
	 */
	public boolean isNetworkConnected(Context context){  
		if (context != null) {  
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
			if (mNetworkInfo != null){  
				return mNetworkInfo.isConnected();  
			}  
		}  
		return false;  
	}  

	/**
	 * Stops the game services, clears "started" and "runningGameId", and sets "selfKill". Each
	 * commit is synchronous, so the flags are on disk before any process dies. It then kills every
	 * other process under the same uid, and kills the calling process last, because that ends the
	 * method.
	 */
	public void killAllProcesses() {
		try {
			stopGameServices();

			mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().remove("started").commit();
			mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().remove("runningGameId").commit();
			mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putBoolean("selfKill", true).commit();
			
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			int uid = android.os.Process.myUid();
			int mypid = android.os.Process.myPid();

			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.uid == uid && appProcess.pid != mypid) {
					Log.d(TAG, "all alive " + appProcess.processName + ", pid=" + appProcess.pid);
					android.os.Process.killProcess(appProcess.pid);
				}
			}

			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kills every process under the same uid except those whose names end in :lebian, :download or
	 * :lbmain. The calling process is not exempted, so it is killed too unless its name ends with
	 * one of those suffixes.
	 */
	public void killGameProcesses(Context context) {
		try {
			stopGameServices();
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int uid = android.os.Process.myUid();

			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.uid == uid) {
					Log.d(TAG, "alive " + appProcess.processName + ", pid=" + appProcess.pid);
					if (!appProcess.processName.endsWith(":lebian") && !appProcess.processName.endsWith(":download") && !appProcess.processName.endsWith(":lbmain")) {
						android.os.Process.killProcess(appProcess.pid);
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kills each same-uid process whose name ends with suffix, including the caller's own process
	 * if it matches. "selfKill" is set first only for ":lbmain". A null suffix throws inside the
	 * try, so nothing is killed.
	 */
	public void killProcessBySuffix(String suffix) {
		try {
			if (suffix.equals(":lbmain")) {
				mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putBoolean("selfKill", true).commit();
			}
			
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			int uid = android.os.Process.myUid();
			int pid = android.os.Process.myPid();

			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.uid == uid && appProcess.processName.endsWith(suffix)) {
					Log.d(TAG, "alive " + appProcess.processName + ", pid=" + appProcess.pid);

					android.os.Process.killProcess(appProcess.pid);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like killAllProcesses, but it keeps "started", spares the calling process and the three
	 * reserved suffixes, and never kills the caller.
	 */
	public void killThirdProcesses() {

		try {
			stopGameServices();
			mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().remove("runningGameId").commit();
			mContext.getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putBoolean("selfKill", true).commit();
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			int uid = android.os.Process.myUid();
			int mypid = android.os.Process.myPid();

			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.uid == uid && appProcess.pid != mypid) {
					Log.d(TAG, "alive " + appProcess.processName + ", pid=" + appProcess.pid);
					if (!appProcess.processName.endsWith(":lebian") && !appProcess.processName.endsWith(":download") && !appProcess.processName.endsWith(":lbmain")) {
						android.os.Process.killProcess(appProcess.pid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops the services, then kills every other same-uid process with no suffix exemptions. No
	 * preferences are changed.
	 */
	public void pkKillProcesses() {

		try {
			stopGameServices();
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			int uid = android.os.Process.myUid();
			int mypid = android.os.Process.myPid();

			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.uid == uid && appProcess.pid != mypid) {
					Log.d(TAG, "alive " + appProcess.processName + ", pid=" + appProcess.pid);
					android.os.Process.killProcess(appProcess.pid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the pid of the process whose name equals the package name, which is the app's
	 * default process, or -1 when it is not running.
	 */
	public int remoteRunningPid() {
		String processName = mContext.getPackageName();

		int pid = -1;

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.processName.equals(processName)) {
				pid = p.pid;
				break;
			}
		}

		return pid;
	}

	/**
	 * Stores the main and sub channels joined as text, both in preferences and in game_res/savedch
	 * on external storage, so getSavedChId can fall back to the file. mkdirs creates game_res when
	 * it does not exist yet.
	 */
	public void saveChId() {
		String savedChId  = String.valueOf(getApkMainCh()) + String.valueOf(getApkSubCh());

		mContext.getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putString("savedch", savedChId).commit();

		if (hasExternalStorage()) {

			try {
				String pn = mContext.getPackageName();

				String destPath = Environment.getExternalStorageDirectory().toString() + "/." + pn + "/game_res/savedch";

				File desFile = new File(destPath);

				desFile.getParentFile().mkdirs();

				if (desFile.exists()) {
					desFile.delete();
				}

				FileWriter fw = new FileWriter(desFile);

				fw.write(savedChId, 0, savedChId.length());

				fw.flush();

				fw.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the current main and client channel text so getSavedChInfo can return it later.
	 */
	public void saveChInfo() {
		SharedPreferences chInfoSP =  mContext.getSharedPreferences("excl_lb_chInfo", 0);

		chInfoSP.edit().putString("chinfo", getApkChInfo()).commit();
	}

	/**
	 * Null or blank versions are ignored, so an earlier stored value is never overwritten with
	 * empty text.
	 */
	public void saveShellVersionToFile(String version) {
		if (version != null && version.trim().length() > 0) {
			mContext.getSharedPreferences("excl_lb_shell", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putString("currentShellVersion", version).commit();
		}
	}

	public void saveShellVersionToFile(String version, Context context) {
		if (version != null && version.trim().length() > 0) {
			context.getSharedPreferences("excl_lb_shell", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE).edit().putString("currentShellVersion", version).commit();
		}
	}

	/**
	 * When no handler has been set, the message is dropped.
	 */
	public void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void setAssetsing(boolean assetsing) {
		this.assetsing = assetsing;
	}

	/**
	 * The context is also handed to the VersionManager, so both objects work against the same
	 * context.
	 */
	public void setContext(Context context) {
		this.mContext = context;
		vm.setContext(context);
	}

	public void setExtracting(boolean extracting) {
		this.extracting = extracting;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * A non-null param bundle takes priority, and startOnVm is then ignored. After the launch call
	 * returns, activation is reported with code 10.
	 */
	public void startApp(GameSdk sdk, String appId, Bundle param, boolean startOnVm) {
		if (param != null) {
			sdk.startApp(appId, param);
		} else {
			sdk.startApp(appId, startOnVm);
		}
		notifyActivated(10, appId);
	}

	/**
	 * Stops every running service under this uid, from the first 3000 listed, except those in
	 * processes whose names end in :lebian, :download or :lbmain. Any exception is swallowed, so
	 * the kill methods that call this still go ahead.
	 */
	public void stopGameServices() {
		try {
			int uid = android.os.Process.myUid();
			int mypid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo sInfo : mActivityManager.getRunningServices(3000)) {	
				if (sInfo.uid == uid) {
					if (!sInfo.process.endsWith(":lebian") && !sInfo.process.endsWith(":download") && !sInfo.process.endsWith(":lbmain")) {
						Intent stopIntent = new Intent();
						stopIntent.setComponent(sInfo.service);
						mContext.stopService(stopIntent);
						Log.d(TAG, "stop services in pid=" + sInfo.pid + ", pname=" + sInfo.process);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops every listed service running in the given pid; the uid is not checked.
	 */
	public void stopProcServices(int pid) {
		try {	
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo sInfo : mActivityManager.getRunningServices(3000)) {	
				if (sInfo.pid == pid) {
					Intent stopIntent = new Intent();
					stopIntent.setComponent(sInfo.service);
					mContext.stopService(stopIntent);
					Log.d(TAG, "stop service in " + pid);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Extracts every entry under platformPath and returns 0 when it finishes. Any IOException
	 * stops extraction, and the files already written stay in place.
	 */
	public int unZipFile(File platformFile, String platformPath) throws IOException {

		// resolveZipEntry joins the base and the entry name directly, so the base must end with a
		// separator.
		if (!platformPath.endsWith(File.separator)) {
			platformPath = platformPath + File.separator;
		}

		ZipFile platformZipFile = new ZipFile(platformFile);

		Enumeration entries = platformZipFile.entries();

		byte[] buffer = new byte[1024];

		int len = 0;

		while (entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) entries.nextElement();

			File entryFile = resolveZipEntry(platformPath, ze.getName());

			if (ze.isDirectory()) {
				File subdir = entryFile;
				// mkdir creates only one level. File entries below run mkdirs on their parent, so
				// they work even when a folder entry comes later in the archive.
				subdir.mkdir();
			} else {

				Log.d("upZipFile", "ze.getName() = " + ze.getName());

				File subdir = entryFile;

				subdir.getParentFile().mkdirs();

				OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile));

				InputStream is = new BufferedInputStream(platformZipFile.getInputStream(ze));

				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();

				is.close();
			}
		}

		platformZipFile.close();

		return 0;
	}

	/**
	 * Compares canonical paths so that ".." segments and links are resolved before the check. With
	 * base "/data/x/plat/", the entry "../other.txt" resolves to "/data/x/other.txt", which is
	 * outside the base, so an IOException is thrown. The trailing separator on the prefix stops
	 * "/data/x/platform2/a" from passing as inside "/data/x/plat".
	 */
	private static File resolveZipEntry(String basePath, String entryName) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		File target = new File(basePath + entryName);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target folder: " + entryName);
		}
		return target;
	}

	/**
	 * Hands this instance, the code and the package name to a new ActivationNotifier and calls
	 * start on it.
	 */
	private void notifyActivated(int what, String pkgName) {
		ActivationNotifier notifier = new ActivationNotifier(this, what, pkgName);
		notifier.start();
	}
}
