/*
 * Connects a host Activity to the game platform: every private wrapper calls through the kxqp
 * field set by setActivity, and setHandler supplies the Handler that both this class and GameUtil
 * post to. onCreate cleans stale files, registers the download and bind receivers, and resets
 * stored state when the channel info or the APK timestamp changes. onResume either schedules a
 * finish callback or checks stored space errors before starting a ResumeThread, and onDestroy may
 * pre-start the game or kill its own process. Update handling runs from handleMessage through
 * showDownLoadDialog, checkApkIsOk and downLoadNewApk to the apkverchk service. Only started and
 * mStateSaved survive a Parcel round trip, so a rebuilt instance takes the right onResume branch.
 */
package com.galtenor.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.sdk.GameSdk;
import com.galtenor.open.platform.DialogBuilder;
import com.galtenor.open.platform.NextChapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Only started and mStateSaved are written to a Parcel, wrapped in a Bundle by writeToParcel and
 * read back by the Parcel constructor; every other field starts at its default in a restored
 * instance.
 */
public class LBMain implements Parcelable {
  private final String TAG = "KXQP";
  private static final boolean DEBUG = false;

  /**
   * Static and shared with mDownloadSrvConn; unbindBG acts only when both are non-null and then
   * clears both together.
   */
  static DownloadComponentInterface ids = null;
  private static ServiceConnection mDownloadSrvConn = null;
  /**
   * The host Activity. It must be set through setActivity before any lifecycle method or helper
   * runs, because every wrapper below dereferences it.
   */
  Activity kxqp = null;
  private ProgressDialog progressDlg = null;
  private AlertDialog networkWarning = null;
  /**
   * Filled from the updateInfoOpen preference by getUpdateInfo; onCreate drops it again when the
   * channel info changed and the pending update is of type apk.
   */
  FileDownloadInfo updateInfo;
  /**
   * Copied from the force flag each time showDownLoadDialog runs.
   */
  boolean isNeedUpdate = false;
  ProgressDialog downloadProgress = null;
  Dialog downloadDialog = null;
  Dialog exitDialog = null;
  private Dialog downLoadResDialog = null;
  private Toast toast = null;
  private GameSdk gameSdk;
  private Dialog notEnoughSpaceDialog = null;
  private Dialog notEnoughSpaceErrorDialog = null;
  private Dialog errorQuitDialog = null;
  /**
   * Set on the first onResume; any later onResume schedules mFinishCallBack instead of checking
   * for updates again.
   */
  private boolean started = false;
  /**
   * Set by onSaveInstanceState; together with mStatePaused it picks the 200 ms or the 10 s finish
   * delay in onResume.
   */
  private boolean mStateSaved = false;
  boolean mStatePaused = false;
  /**
   * startMainActivity() launches at once when this is true; otherwise it sets needStartMain and
   * posts mWaitRemote after 3 s. onCreate sets it to true on both branches of its background
   * check.
   */
  boolean remoteReady = false;
  boolean needStartMain = false;
  final VersionManager vm = VersionManager.getInstance();
  private BroadcastReceiver bgReceiver = new BindRequestReceiver(this);

  private ServiceConnection conn = new DownloadServiceConnection(this);
  final Runnable mWaitRemote = new WaitRemoteTask(this);

  private BroadcastReceiver receiver = new DownloadReceiver(this);

  private Thread mProgressThread = null;
  boolean stopProgress = false;
  TextView firstText = null;
  ProgressBar firstProgressBar = null;
  /**
   * Replaced by the progress bar's maximum in showLoadingProgress; message 22 treats arg1 as a
   * percentage of it, so a maximum of 300 and arg1 50 set the bar to 150.
   */
  private int totalFirstProgress = 300;
  /**
   * Compared with 100 when message 22 arrives; at 100 the bar and its text are hidden.
   */
  int iCount;
  /**
   * Set to 8 with no network or 5 otherwise by showLoadingProgress before its progress thread
   * starts; 30 is the value until then.
   */
  int FIRST_READY_TIME = 30;
  private static final String ACTION_APP_STATE = "com.galtenor.open.action.appstate";

  private boolean runOnVm = false;
  private boolean backFromWx = false;
  private boolean thirdCrashed = false;
  static DirWatcher resDirWatcher = null;
  static DirWatcher jarWatcher = null;
  public static final Object querySync = new Object();
  /**
   * Gates the overlay extraction near the end of onCreate; nothing in this class sets it to true.
   */
  boolean enableOverlay = false;
  /**
   * Separates the key=value pairs of the stored update string that getUpdateInfo parses.
   */
  private final String INFO_SEPERATOR = ";";

  /**
   * A null Parcel leaves both flags false, the same as a fresh instance.
   */
  protected LBMain(Parcel in) {
    if (in != null) {
      Bundle b = in.readBundle();
      started = b.getBoolean("started");
      mStateSaved = b.getBoolean("mStateSaved");
      Log.d(TAG, "restore from parcel started=" + started + ", mStateSaved=" + mStateSaved);
    }
  }

  public static final Creator CREATOR = new LBMainCreator();

  /**
   * The path must end with a separator because each directory name is appended directly. Every
   * deletion sits in its own try block, so a failure on one directory does not stop the rest.
   */
  private void cleanOldDirectory(String path) {
    String[] dirs = new String[]{"config", "downloading", "head", "icons", "lobby", "resource",
        "shared", "sound", "store"};
    for (int i = 0; i < dirs.length; i++) {
      String fp = path + dirs[i];
      try {
        delFile(fp);
      } catch (Exception e) {
      }
    }
    //清理旧本地化目录文件
    String fp = path + "game_res" + File.separator + "zh";
    try {
      delFile(fp);
    } catch (Exception e) {
    }
  }

  /**
   * Deletes downloaded APKs whose numeric names are at or below the current version name, then
   * clears the listed directories in the app data directory and in the hidden dot-package
   * directory on external storage.
   */
  private void checkOldApkAndDelete() {
    checkOldApkAndDeleteByName(GameUtil.getVersionName(kxqp));

    String path = "data/data/" + getPackageName() + File.separator;
    cleanOldDirectory(path);

    String rootPath = Environment.getExternalStorageDirectory().toString();
    StringBuffer sd = new StringBuffer(rootPath).append(File.separator).append(".").append(
        getPackageName()).append(File.separator);
    cleanOldDirectory(sd.toString());

  }

  /**
   * Only files accepted by ApkFileFilter whose name without .apk parses as an integer are
   * considered. With ver "106", files 105.apk and 106.apk are deleted and 107.apk is kept. A
   * non-numeric ver makes parseInt throw inside the try, so nothing is deleted.
   */
  private void checkOldApkAndDeleteByName(String ver) {
    String apkLocalPath = getDownLoadApkPath();
    File srcDir = new File(apkLocalPath);
    if (srcDir.exists() && srcDir.isDirectory()) {
      File[] downloadFileArray = srcDir.listFiles(new ApkFileFilter(this));
      if (downloadFileArray.length > 0) {
        for (File ff : downloadFileArray) {
          String excelianceApkName = ff.getName().replace(".apk", "");
          try {
            int oldver = Integer.parseInt(excelianceApkName);
            if (oldver <= Integer.parseInt(ver)) {
              ff.delete();
            }
          } catch (NumberFormatException e) {
          }
        }
      }
    }
  }

  /**
   * Runs ps, finds the header line that starts with USER to learn the PID and PPID columns, then
   * kills each process whose last column is exactly this package name and whose parent is 1. For a
   * header "USER PID PPID ..." the indexes become 1 and 2. Any exception, including a short line,
   * is printed and ends the scan.
   */
  final void chkProcess(Context context) {
    try {
      Process p = Runtime.getRuntime().exec("ps");
      BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = null;
      String packageName = context.getPackageName();
      int tmp = 0;
      int indexPid = 0;
      int indexPPid = 0;
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("USER")) {
          {
            String[] strs = line.split("\\s+");
            for (int currentPos = 0; currentPos < strs.length; ++currentPos) {
              if (strs[currentPos].equals("PID")) indexPid = currentPos;
              else if (strs[currentPos].equals("PPID")) indexPPid = currentPos;
            }
            while ((line = reader.readLine()) != null) {
              // Lines for processes with a suffix after the package name do not end with the
              // package name, so they are skipped here.
              if (!line.endsWith(packageName)) continue;
              strs = line.split("\\s+");
              if (strs[indexPPid].equals("1") && strs[strs.length - 1].equals(packageName)) {
                Log.d(TAG, "found pid=" + strs[indexPid] + ", name=" + packageName);
                android.os.Process.killProcess(Integer.parseInt(strs[indexPid]));
                // retry starts at 1 and the loop breaks once it passes 6, so the wait is at most
                // six 50 ms sleeps after each kill.
                int retry = 1;
                while ((tmp = GameUtil.getInstance().remoteRunningPid()) > 0) {
                  Log.d(TAG, "waiting remote " + tmp + " exit retry=" + retry);
                  Thread.sleep(50);
                  if (++retry > 6) break;
                }
              }
            }
            // The inner loop has already read the output to its end, so the outer loop's next read
            // returns null and the scan stops.
            continue;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows a progress dialog that cannot be cancelled, then passes the file name, target directory,
   * URL, md5, type and version to the apkverchk service, which does the download and reports back
   * through the receivers registered in onCreate.
   */
  final void downLoadNewApk(String url, String md5, String type, String version) {
    String packageName = getPackageName();
    int msgResid = getResources().getIdentifier("lebian_downloading_new_ver", "string", packageName);
    int titleResid = getResources().getIdentifier("lebian_please_wait", "string", packageName);
    downloadProgress = ProgressDialog.show(kxqp, getResources().getString(msgResid),
        getResources().getString(titleResid), false, false);
    Intent it = new Intent("com.galtenor.open.action.apkverchk");
    it.setPackage(getPackageName());
    String name = getApkName(url);
    it.putExtra("filename", name);
    it.putExtra("filepath", getDownLoadApkPath());
    it.putExtra("urlpath", url);
    it.putExtra("md5", md5);
    it.putExtra("type", type);
    it.putExtra("version", version);
    startService(it);
    name = name.replace(".apk", "");
    try {
      // For a URL ending in /120.apk this deletes 119.apk and lower and keeps the file being
      // downloaded; a non-numeric name skips the cleanup.
      int oldVer = Integer.parseInt(name) - 1;
      checkOldApkAndDeleteByName(String.valueOf(oldVer));
    } catch (NumberFormatException e) {
    }
  }

  private View findViewById(int id) {
    return kxqp.findViewById(id);
  }

  final void finish() {
    kxqp.finish();
  }

  private Context getApplicationContext() {
    return kxqp.getApplicationContext();
  }

  private ApplicationInfo getApplicationInfo() {
    return kxqp.getApplicationInfo();
  }

  /**
   * Scans the providers of every installed package and returns the authority of the first whose
   * read or write permission equals the given one; returns null for a null permission or when
   * nothing matches.
   */
  private String getAuthorityFromPermission(Context context, String permission) {
    if (permission == null) return null;
    List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(
        PackageManager.GET_PROVIDERS);
    if (packInfos != null) {
      for (PackageInfo info : packInfos) {
        ProviderInfo[] providers = info.providers;
        if (providers != null) {
          for (ProviderInfo provider : providers) {
            if (permission.equals(provider.readPermission)) return provider.authority;
            if (permission.equals(provider.writePermission)) return provider.authority;
          }
        }
      }
    }
    return null;
  }

  private ContentResolver getContentResolver() {
    return kxqp.getContentResolver();
  }

  /**
   * Chooses the hidden external directory only when the free-space value shifted right by 20 bits
   * is above 20: a value of 21 << 20 picks external storage, while exactly 20 << 20 stays with the
   * internal apk directory.
   */
  final String getDownLoadApkPath() {
    String rootPath = Environment.getExternalStorageDirectory().toString();
    String filePath = "/data/data/" + getPackageName() + File.separator + "apk";
    if (GameUtil.getFreeSpace(rootPath) >> 20 > 20) {
      StringBuffer sd = new StringBuffer(rootPath).append(File.separator).append(".").append(
          getPackageName()).append(File.separator);
      filePath = sd.append("apk").toString();
    }
    return filePath;
  }

  /**
   * Without external storage freeSize stays 0, which is below the threshold of 20,766,720, so the
   * internal gameplugins/<package>/ path is used. Either result ends with a separator, so callers
   * can append names directly.
   */
  private StringBuffer getExtPath() {
    StringBuffer resExtPath = null;
    long freeSize = 0;
    if (GameUtil.getInstance().hasExternalStorage()) {
      String rootPath = Environment.getExternalStorageDirectory().toString();
      freeSize = GameUtil.getFreeSpace(rootPath);
    }
    if (freeSize >= 20 * 1024 * 1024 - 200 * 1024) {
      resExtPath = new StringBuffer(Environment.getExternalStorageDirectory().toString()).append(
          File.separator).append(".").append(getPackageName()).append(File.separator);
    }
    if (resExtPath == null) {
      resExtPath = new StringBuffer("/data/data/").append(getPackageName()).append(
          "/gameplugins/");
      resExtPath.append(getPackageName());
      resExtPath.append("/");
    }
    return resExtPath;
  }

  private Intent getIntent() {
    return kxqp.getIntent();
  }

  /**
   * getIdentifier returns 0 when the package has no such drawable, and the method then returns
   * null; callers only set the window background when the result is non-null.
   */
  public Drawable getBackGroundDrawable() {
    Resources resource = getResources();
    String pkgName = getPackageName();
    int id = resource.getIdentifier("lebian_main_background_normal", "drawable", pkgName);
    if (id == 0) {
      return null;
    } else {
      return getResources().getDrawable(id);
    }
  }

  /**
   * Reads the mainActivity meta-data from this Activity's manifest entry. Any failure is logged
   * and null is returned, including the exception raised when the entry has no meta-data bundle.
   */
  private String getMainActivityName() {
    String className = null;
    try {
      ComponentName cn = kxqp.getComponentName();
      ActivityInfo ai = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
      className = ai.metaData.getString("mainActivity");
    } catch (Exception e) {
      Log.d(TAG, "getMainActivityName e:" + e);
    }
    return className;
  }

  private PackageManager getPackageManager() {
    return kxqp.getPackageManager();
  }

  final String getPackageName() {
    return kxqp.getPackageName();
  }

  final Resources getResources() {
    return kxqp.getResources();
  }

  final SharedPreferences getSharedPreferences(String name, int mode) {
    return kxqp.getSharedPreferences(name, mode);
  }

  final Object getSystemService(String name) {
    return kxqp.getSystemService(name);
  }

  /**
   * Returns null when the stored string is empty. Otherwise each key is found at its first
   * occurrence and its value runs to the next ';' or the end of the string, so
   * "type=apk;force=true;version=12;md5=ab" gives type apk, force true, version 12 and md5 ab,
   * with url and size left null.
   */
  private FileDownloadInfo getUpdateInfo() {
    FileDownloadInfo updateInfo = null;
    final String KEY_TYPE = "type=";
    final String KEY_FORCE = "force=";
    final String KEY_URL = "url=";
    final String KEY_VER = "version=";
    final String KEY_SIZE = "size=";
    final String KEY_MD5 = "md5=";

    // MODE_MULTI_PROCESS is used on Honeycomb and later so values written by other processes of
    // the app are read fresh; older releases fall back to MODE_PRIVATE.
    final int bgVersion =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
    SharedPreferences shared = getSharedPreferences("excl_lb_updateInfo", bgVersion);
    String updateInfoStr = shared.getString("updateInfoOpen", "");
    Log.d(TAG, "getUpdateInfo():updateStr = " + updateInfoStr);
    if (updateInfoStr == null || updateInfoStr.length() <= 0) return updateInfo;
    String fileType = null;
    boolean isForceUpdate = false;
    String updateUrl = null;
    String version = null;
    String fileSize = null;
    String md5 = null;

    int start = 0;
    int end = 0;
    if ((start = updateInfoStr.indexOf(KEY_TYPE)) >= 0) {
      end = updateInfoStr.indexOf(INFO_SEPERATOR, start);

      if (end == -1) {
        fileType = updateInfoStr.substring(start + KEY_TYPE.length());
      } else {
        fileType = updateInfoStr.substring(start + KEY_TYPE.length(), end);
      }
    }
    // force is true only for the exact text "true"; a missing key or any other value leaves it
    // false.
    if ((start = updateInfoStr.indexOf(KEY_FORCE)) >= 0) {
      end = updateInfoStr.indexOf(INFO_SEPERATOR, start);
      if (end == -1) {
        if (updateInfoStr.substring(start + KEY_FORCE.length()).equals("true")) {
          isForceUpdate = true;
        }
      } else {
        if (updateInfoStr.substring(start + KEY_FORCE.length(), end).equals("true")) {
          isForceUpdate = true;
        }
      }
    }
    if ((start = updateInfoStr.indexOf(KEY_URL)) >= 0) {
      end = updateInfoStr.indexOf(INFO_SEPERATOR, start);
      if (end == -1) {
        updateUrl = updateInfoStr.substring(start + KEY_URL.length());
      } else {
        updateUrl = updateInfoStr.substring(start + KEY_URL.length(), end);
      }
    }
    if ((start = updateInfoStr.indexOf(KEY_VER)) >= 0) {
      end = updateInfoStr.indexOf(INFO_SEPERATOR, start);
      if (end == -1) {
        version = updateInfoStr.substring(start + KEY_VER.length());
      } else {
        version = updateInfoStr.substring(start + KEY_VER.length(), end);
      }
    }
    if ((start = updateInfoStr.indexOf(KEY_SIZE)) >= 0) {
      end = updateInfoStr.indexOf(INFO_SEPERATOR, start);
      if (end == -1) {
        fileSize = updateInfoStr.substring(start + KEY_SIZE.length());
      } else {
        fileSize = updateInfoStr.substring(start + KEY_SIZE.length(), end);
      }
    }
    if ((start = updateInfoStr.indexOf(KEY_MD5)) >= 0) {
      end = updateInfoStr.indexOf(INFO_SEPERATOR, start);
      if (end == -1) {
        md5 = updateInfoStr.substring(start + KEY_MD5.length());
      } else {
        md5 = updateInfoStr.substring(start + KEY_MD5.length(), end);
      }
    }

    // Every missing key stays null here except the force flag, which defaults to false.
    updateInfo = new FileDownloadInfo(fileType, isForceUpdate, updateUrl, version, fileSize, md5);
    return updateInfo;
  }

  final Window getWindow() {
    return kxqp.getWindow();
  }

  /**
   * Looks up the pending config for the game id carried by the intent. When its saved file exists
   * as a path and the file's md5 matches none of the known md5 values, both the config file and
   * the saved file are deleted. If all three md5 values are null nothing is deleted, and a null
   * md5 never counts as a match.
   */
  private void handleThirdCrash(Intent i) {
    String currentGameId = i != null ? i.getStringExtra("runningGameId") : null;
    Log.d(TAG, "handleThirdCrash, currentGameId=" + currentGameId);
    Map<String, ConfigInfo> conf = VersionManager.getInstance().getPendingConfigs();
    if (currentGameId != null && conf.containsKey(currentGameId)) {
      ConfigInfo detail = conf.get(currentGameId);
      if (detail != null && detail.savePath != null) {
        String fileMd5 = GameUtil.getInstance().computeFileMd5(detail.savePath);
        if (fileMd5 != null && ((detail.newMd5 != null ||
            detail.diffMd5 != null || detail.oldMd5 != null))
            && (!fileMd5.equals(detail.newMd5) && !fileMd5.equals(detail.diffMd5)
            && !fileMd5.equals(detail.oldMd5))) {
          Log.d(TAG, "handleThirdCrash, currentGameId=" + currentGameId + ", detail.newMd5=" +
              detail.newMd5 + ", detail.diffMd5=" + detail.diffMd5 + ", fileMd5=" + fileMd5);
          new File(detail.configPath).delete();
          new File(detail.savePath).delete();
        }
      }
    }
    Log.d(TAG, "handleThirdCrash end");
  }

  private boolean isFinishing() {
    return kxqp.isFinishing();
  }

  private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    kxqp.registerReceiver(receiver, filter);
  }

  private void sendBroadcast(Intent intent) {
    kxqp.sendBroadcast(intent);
  }

  private void setContentView(int resId) {
    kxqp.setContentView(resId);
  }

  /**
   * Returns true only when the md5 is empty or matches the file, verCodeStr is non-null, type is
   * null or "apk", and the version code is strictly above the installed one: "13" against
   * installed "12" gives true, "12" gives false. Any parse or I/O exception gives false.
   */
  final boolean checkApkIsOk(String type, String fileName, String md5Str, String verCodeStr) {
    try {
      Log.d(TAG, "file:" + fileName + "md5=" + md5Str + ", filemd5=" +
          GameUtil.getInstance().computeFileMd5(fileName));
      if (md5Str == null || md5Str.length() <= 0 || md5Str.equals(
          GameUtil.getInstance().computeFileMd5(fileName))) {
        if (verCodeStr == null || (type != null && !type.equals("apk"))) {
          return false;
        } else {
          if (Integer.parseInt(verCodeStr) <= Integer.parseInt(
              GameUtil.getInstance().getVersionCode(kxqp))) {
            return false;
          } else {
            return true;
          }
        }
      } else {
        Log.d(TAG, "md5 mismatch " + fileName);
        return false;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * The dialog is built on the first call and cached, so later calls show the first title and
   * message whatever they pass. It is shown only when not already visible and the Activity is not
   * finishing.
   */
  private void showErrorQuitDialog(String title, String info) {
    if (errorQuitDialog == null) {
      String pkgName = getPackageName();
      AlertDialog.Builder builder = new AlertDialog.Builder(kxqp);
      builder.setTitle(title);
      builder.setMessage(info);
      int ok = getResources().getIdentifier("lebian_exit_dialog_yes", "string", pkgName);
      builder.setPositiveButton(getResources().getString(ok), new FinishClickListener(this));
      errorQuitDialog = builder.create();
    }
    if (!errorQuitDialog.isShowing() && !isFinishing()) {
      errorQuitDialog.show();
    }
  }

  /**
   * Built once and cached; the positive button goes to QuitGameClickListener and the negative one
   * to ExitDialogDismissListener.
   */
  private void showExitDialog() {
    String packageName = getPackageName();
    int yesResid = 0;
    if (exitDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(kxqp);
      int dialogMessageResid =
          getResources().getIdentifier("lebian_exit_dialog_titile", "string", packageName);
      builder.setMessage(getResources().getString(dialogMessageResid));
      int dialogTitleResid =
          getResources().getIdentifier("lebian_hint", "string", packageName);
      builder.setTitle(getResources().getString(dialogTitleResid));
      yesResid = getResources().getIdentifier("lebian_exit_dialog_yes", "string", packageName);
      builder.setPositiveButton(getResources().getString(yesResid), new QuitGameClickListener(this));
      int noResid = getResources().getIdentifier("lebian_exit_dialog_no", "string", packageName);
      builder.setNegativeButton(getResources().getString(noResid), new ExitDialogDismissListener(this));
      exitDialog = builder.create();
    }
    if (!exitDialog.isShowing() && !isFinishing()) {
      exitDialog.show();
    }
  }

  /**
   * Built again on every call. With force the negative button finishes through
   * FinishDialogClickListener, otherwise it goes to RetryClickListener, and the back key is
   * handled by BackKeyFinishListener with the same flag. Touches outside the dialog do not close
   * it.
   */
  final void showInstallDialog(String type, String version, String url, int length, boolean force,
      String md5) {
    String packageName = getPackageName();
    int dialogMessageResid = 0;
    int dialogTitleResid = 0;
    int positiveButtonResid = 0;
    int negativeButtonResid = 0;
    AlertDialog.Builder builder = new AlertDialog.Builder(kxqp);
    dialogMessageResid = getResources().getIdentifier("lebian_update_available_force_update_hint",
        "string", packageName);
    int tipId = getResources().getIdentifier("lebian_update_available_update_hint",
        "string", packageName);
    builder.setMessage(
        force ? getResources().getString(dialogMessageResid) : getResources().getString(tipId));
    dialogTitleResid = getResources().getIdentifier("lebian_update_available", "string",
        packageName);
    builder.setTitle(getResources().getString(dialogTitleResid));
    builder.setOnKeyListener(new BackKeyFinishListener(this, force));
    positiveButtonResid =
        getResources().getIdentifier("lebian_button_ok", "string", packageName);
    builder.setPositiveButton(getResources().getString(positiveButtonResid),
        new InstallApkClickListener(this, url));
    if (force) {
      negativeButtonResid =
          getResources().getIdentifier("lebian_quit_game", "string", packageName);
      builder.setNegativeButton(getResources().getString(negativeButtonResid),
          new FinishDialogClickListener(this));
    } else {
      negativeButtonResid =
          getResources().getIdentifier("lebian_button_cancel", "string", packageName);
      builder.setNegativeButton(getResources().getString(negativeButtonResid),
          new RetryClickListener(this));
    }
    if (!isFinishing()) {
      Dialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
    }
  }

  /**
   * Runs at most once: after the first call mProgressThread is non-null and later calls do
   * nothing. FIRST_READY_TIME must be set before ProgressRunnable starts, so it is assigned before
   * the thread is created.
   */
  private void showLoadingProgress(boolean noNetwork) {
    if (mProgressThread == null) {
      int resLoadingWaitId = 0;
      Drawable dr = getBackGroundDrawable();
      if (dr != null) {
        getWindow().setBackgroundDrawable(dr);
      }
      String pkgName = getPackageName();
      int mainProgressBarResId = 0;
      int firstTimeTipsResId = 0;
      int progressId = 0;
      mainProgressBarResId =
          getResources().getIdentifier("lebian_first_start", "layout", pkgName);
      firstTimeTipsResId =
          getResources().getIdentifier("lebian_text_first", "id", pkgName);
      if (noNetwork) {
        resLoadingWaitId =
            getResources().getIdentifier("lebian_first_time_start", "string", pkgName);
        FIRST_READY_TIME = 8;
      } else {
        resLoadingWaitId =
            getResources().getIdentifier("lebian_loading_pls_wait", "string", pkgName);
        FIRST_READY_TIME = 5;
      }
      progressId =
          getResources().getIdentifier("lebian_firstProgressBar", "id", pkgName);
      setContentView(mainProgressBarResId);
      firstText =
          (TextView) findViewById(firstTimeTipsResId);
      firstText.setText(resLoadingWaitId);
      firstProgressBar =
          (ProgressBar) findViewById(progressId);
      // Reading the maximum from the inflated bar keeps message 22's scaling tied to the layout
      // rather than to the default of 300.
      totalFirstProgress = firstProgressBar.getMax();
      mProgressThread = new Thread(new ProgressRunnable(this));
      mProgressThread.start();
    }
  }

  /**
   * Cancels any earlier warning before building a new one, so only one network dialog is on screen
   * at a time.
   */
  private void showNoNetworkDialog() {
    if (networkWarning != null) {
      networkWarning.cancel();
    }
    String packageName = getPackageName();
    int titleId = getResources().getIdentifier("lebian_network_error", "string", packageName);
    int messageId =
        getResources().getIdentifier("lebian_enable_internet_access", "string", packageName);
    int setnetId = getResources().getIdentifier("lebian_enable_now", "string", packageName);
    int cancelId = getResources().getIdentifier("lebian_quit_game", "string", packageName);
    networkWarning = new AlertDialog.Builder(kxqp).setTitle(getResources().getString(titleId))
        .setMessage(getResources().getString(messageId)).setPositiveButton(
            getResources().getString(setnetId), new EnableNetListener(this)).setNegativeButton(
            getResources().getString(cancelId), new ExitClickListener(this)).create();
    networkWarning.show();
  }

  /**
   * The size is divided by 1024 twice for the message, so 5,242,880 shows as 5.0. The storage
   * label depends on whether external storage is present. The dialog is cached, so the first size
   * passed is the one shown.
   */
  private void showNotEnoughSpaceDialog(long size) {
    if (notEnoughSpaceDialog == null) {
      String pkgName = getPackageName();
      boolean hasSdcard = GameUtil.getInstance().hasExternalStorage();
      AlertDialog.Builder builder = new AlertDialog.Builder(kxqp);
      int tid = getResources().getIdentifier("lebian_not_enought_space", "string", pkgName);
      builder.setTitle(getResources().getString(tid));
      int mid = getResources().getIdentifier("lebian_storage_space_requirement", "string",
          pkgName);
      int sid = getResources().getIdentifier("lebian_storage_sd", "string", pkgName);
      int pid = getResources().getIdentifier("lebian_storage_phone", "string", pkgName);

      builder.setMessage(
          String.format(getResources().getString(mid), (float) size / 1024.0 / 1024.0,
              hasSdcard ? getResources().getString(sid) : getResources().getString(pid)));

      int yesid = getResources().getIdentifier("lebian_exit_dialog_yes", "string", pkgName);
      builder.setPositiveButton(getResources().getString(yesid), new FinishDialogClickListener(
          this));
      notEnoughSpaceDialog = builder.create();
    }

    if (!notEnoughSpaceDialog.isShowing() && !isFinishing()) {
      notEnoughSpaceDialog.show();
    }
  }

  /**
   * When fcUpdate is "0" a no-prompt button backed by SpaceErrorCheckListener is added before the
   * yes button that goes to PromptClickListener. The dialog cannot be cancelled and its key
   * listener is SearchKeyBlockListener; it is built once and cached.
   */
  private void showNotEnoughSpaceErrorDialog(long size, String fcUpdate) {
    if (notEnoughSpaceErrorDialog == null) {
      String pkgName = getPackageName();
      DialogBuilder builder = new DialogBuilder(kxqp);
      int tid = getResources().getIdentifier("lebian_not_enought_space", "string", pkgName);
      builder.title = getResources().getString(tid);
      int mid =
          getResources().getIdentifier("lebian_space_not_enough_error", "string", pkgName);
      builder.message = getResources().getString(mid);
      if (fcUpdate.equals("0")) {
        int noPromptId =
            getResources().getIdentifier("lebian_next_no_prompt", "string", pkgName);
        builder.setPositive(getResources().getString(noPromptId), new SpaceErrorCheckListener(this));
      }
      int yesid = getResources().getIdentifier("lebian_exit_dialog_yes", "string", pkgName);
      builder.setPositive(getResources().getString(yesid), new PromptClickListener(this, fcUpdate));
      notEnoughSpaceErrorDialog = builder.create();
      notEnoughSpaceErrorDialog.setCancelable(false);
      notEnoughSpaceErrorDialog.setOnKeyListener(new SearchKeyBlockListener(this));
    }

    if (!notEnoughSpaceErrorDialog.isShowing() && !isFinishing()) {
      notEnoughSpaceErrorDialog.show();
    }
  }

  /**
   * Adds a flag to every launch from this class and passes 0, 0 to overridePendingTransition so no
   * transition animation plays.
   */
  final void startActivity(Intent intent) {
    intent.addFlags(0x00010000);
    kxqp.startActivity(intent);
    kxqp.overridePendingTransition(0, 0);
  }

  final void startMainActivity() {
    if (remoteReady) {
      startMainActivity(null);
    } else {
      needStartMain = true;
      handler.postDelayed(mWaitRemote, 3000);
    }
  }

  /**
   * A null intent becomes a new intent aimed at the mainActivity meta-data of this Activity. An
   * intent with both wx extras gets single-top, new-task and clear-top flags and is aimed at the
   * mainActivity meta-data of com.galtenor.open.KXQP. Any other intent is launched unchanged.
   * Afterwards runningGameId is stored as "20000"; every exception is only logged.
   */
  final void startMainActivity(Intent i0) {
    try {
      String className = null;
      Intent i = null;
      if (i0 == null) {
        i = new Intent();
        className = getMainActivityName();
      } else {
        i = i0;
        Bundle b = i0.getExtras();
        if (b != null && b.containsKey("wx_token") && b.containsKey("wx_callback")) {
          i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          try {
            ComponentName cn =
                new ComponentName(getPackageName(), "com.galtenor.open.KXQP");
            ActivityInfo ai =
                getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (ai != null) {
              className = ai.metaData.getString("mainActivity");
            }
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
      if (className != null) {
        Log.d(TAG, "startMainActivity className:" + className);
        i.setComponent(new ComponentName(getPackageName(), className));
      }
      startActivity(i);
      final int bgVersion =
          Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
      getSharedPreferences("excl_lb_gameInfo", bgVersion).edit().putString("runningGameId",
          "20000").commit();
    } catch (Exception e) {
      Log.d(TAG, "startMainActivity e:" + e);
    }
  }

  private void startService(Intent intent) {
    kxqp.startService(intent);
  }

  /**
   * True only when the launch intent carries both wx_token and wx_callback.
   */
  private boolean startedByWx() {
    boolean ret = false;
    Bundle b = getIntent().getExtras();
    if (b != null && b.containsKey("wx_token") && b.containsKey("wx_callback")) {
      ret = true;
    }
    return ret;
  }

  /**
   * Starts NextChapter, blocks the calling thread for 800 ms, and then broadcasts the download
   * request with the config and the main activity name, so the broadcast always follows the
   * activity launch.
   */
  private void switchToDload(ConfigInfo detail) {
    startActivity(new Intent(kxqp, NextChapter.class));
    try {
      Thread.sleep(800);
    } catch (Exception e) {
    }
    String mainActivity = getMainActivityName();
    String action = getPackageName() + ".action.NextChapter.Download";
    Intent intent = new Intent(action);
    intent.putExtra("detail", detail);
    intent.putExtra("dlType", "download");
    intent.putExtra("mainActivity", mainActivity);
    sendBroadcast(intent);
  }

  /**
   * Same sequence as switchToDload, but NextChapter starts in a new task and the broadcast carries
   * both the local and the new config with dlType "update" and no main activity name.
   */
  private void switchToUpdate(ConfigInfo localDetail, ConfigInfo detail) {
    Intent nextChapter = new Intent(kxqp, NextChapter.class);
    nextChapter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(nextChapter);
    try {
      Thread.sleep(800);
    } catch (Exception e) {
    }
    String action = getPackageName() + ".action.NextChapter.Download";
    Intent intent2 = new Intent(action);
    intent2.putExtra("detail", detail);
    intent2.putExtra("localDetail", localDetail);
    intent2.putExtra("dlType", "update");
    sendBroadcast(intent2);
  }

  /**
   * Unbinds through the application context, the same context bindBG binds with, as Android
   * requires. Both static fields are cleared so a later bindBG binds again.
   */
  final void unbindBG() {
    if (mDownloadSrvConn != null && ids != null) {
      getApplicationContext().unbindService(mDownloadSrvConn);
      mDownloadSrvConn = null;
      ids = null;
    }
  }

  private void unregisterReceiver(BroadcastReceiver receiver) {
    kxqp.unregisterReceiver(receiver);
  }

  /**
   * The connection is created only while mDownloadSrvConn is null, so repeated calls are no-ops
   * until unbindBG clears it.
   */
  final void bindBG() {
    if (mDownloadSrvConn == null) {
      mDownloadSrvConn = new DownloadServiceConnection(this);

      Intent serviceIntent = new Intent("com.galtenor.open.action.apkverchk");
      serviceIntent.setPackage(getPackageName());
      getApplicationContext().bindService(serviceIntent, mDownloadSrvConn,
          Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * gameSdk is assigned in onCreate, so this must not run before onCreate has passed its early
   * returns. The class sends state 1 in onCreate, 2 in onResume, 3 in onPause and 4 in onDestroy.
   */
  private void notifyState(int state) {
    gameSdk.notifyState(state);
  }

  private final String getString(int resId) {
    return kxqp.getString(resId);
  }

  /**
   * Both receivers are unregistered in a single try block; if the first call throws, the second is
   * skipped and the exception is ignored.
   */
  public void clear() {
    Log.d(TAG, "clear");
    try {
      this.unregisterReceiver(receiver);
      this.unregisterReceiver(bgReceiver);
    } catch (Exception e) {
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Deletes children depth-first before the path itself; for a plain file listFiles returns null,
   * so it is deleted directly, and a missing path ends with no change.
   */
  public void delFile(String fileName) {
    File file = new File(fileName);
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delFile(child.getPath());
      }
    }
    file.delete();
  }

  /**
   * Runs on the Handler given to setHandler and dispatches on msg.what; codes not listed fall to
   * default and do nothing.
   */
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 3:
        String text = (String) msg.obj;
        showTips(text);
        break;
      case 4:
        showExitDialog();
        break;
      case 5:
        // arg1 of 1 means a forced update; arg2 carries the size, and the type, version, url and
        // md5 come from the data Bundle.
        boolean force = (msg.arg1 == 1) ? true : false;
        int size = msg.arg2;
        Bundle b = msg.getData();
        String type = b.getString("type");
        String version = b.getString("version");
        String url = b.getString("url");
        String md5 = b.getString("md5");
        showDownLoadDialog(type, version, url, size, force, md5);
        break;
      case 11:
        int percent = msg.arg1;
        // Progress is shown only while the download dialog is visible, so progress messages that
        // arrive after it closes are dropped.
        if (downloadProgress != null && downloadProgress.isShowing()) {
          downloadProgress.setProgress(percent);
          int msgResid = getResources().getIdentifier("lebian_download_progress", "string",
              getPackageName());
          downloadProgress.setMessage(getResources().getString(msgResid) + percent + "%");
        }
        break;
      case 20:
        showNotEnoughSpaceDialog((Long) msg.obj);
        break;
      case 21:
        startGame();
        break;
      case 22:
        //进度条相关
        if (!mProgressThread.isInterrupted()) {
          if (firstProgressBar != null) {
            // With a bar maximum of 300 and arg1 40 the bar is set to 120; integer division rounds
            // down.
            firstProgressBar.setProgress(totalFirstProgress * msg.arg1 / 100);
            if (iCount == 100) {
              firstProgressBar.setVisibility(View.GONE);
              firstText.setVisibility(View.GONE);
            }
          }
        }
        break;
      case 23:
        // Marks the progress as stopped and hides the text and bar when both views exist.
        stopProgress = true;
        if (firstText != null && firstProgressBar != null) {
          firstText.setVisibility(View.GONE);
          firstProgressBar.setVisibility(View.GONE);
        }
        break;
      case 24:
        showNoNetworkDialog();
        break;
      case 25:
        String errTitle =
            getResources().getString(getResources().getIdentifier("lebian_error", "string",
                getPackageName()));
        String errContent =
            getResources().getString(getResources().getIdentifier("lebian_err_connect_to_server",
                "string", getPackageName()));
        showErrorQuitDialog(errTitle, errContent);
        break;
      case 26:
        // Asks the gameverchk service to start its query by setting the startQuery extra.
        Intent it = new Intent("com.galtenor.open.action.gameverchk");
        it.setPackage(getPackageName());
        it.putExtra("startQuery", true);
        startService(it);
        break;
      case 28:
        showLoadingProgress(false);
        break;
        // Starts the dmchk service and then reaches default, which does nothing further.
        case 29:
            Intent domainCheck = new Intent("com.galtenor.open.action.dmchk");
            domainCheck.setPackage(getPackageName());
            startService(domainCheck);
        default:
        break;
    }
  }

  /**
   * An existing file with status finished that passes checkApkIsOk leads to the install dialog for
   * apk type and an early return; one that fails is deleted. Status downloading restarts the
   * download and returns. Otherwise the stored status is cleared and the size decides: types other
   * than zip or main with at least 1,048,576 bytes get a prompt, or message 21 when the user opted
   * out of prompts; smaller ones download at once, so an apk of 2,097,152 bytes prompts and one of
   * 500,000 does not.
   */
  private void showDownLoadDialog(String type, String version, String url, int size, boolean force,
      String md5) {
    String packageName = getPackageName();
    int dialogMessageResid = 0;
    int dialogTitleResid = 0;
    int positiveButtonResid = 0;
    int negativeButtonResid = 0;
    int msgResid = 0;
    int titleResid = 0;
    isNeedUpdate = force;
    int bgVersion = 4;
    SharedPreferences shared = getSharedPreferences("excl_lb_kxqp", bgVersion);
    String status = shared.getString("apkDownloadStatus", "");
    String apkPath = getDownLoadApkPath() + File.separator + getApkName(url);
    File apkFile = new File(getDownLoadApkPath() + File.separator + getApkName(url));
    // A file with any other status, including an empty one, falls through to the fresh download
    // path below.
    if (apkFile.exists()) {
      if (status.equals("finished")) {
        if (checkApkIsOk(type, apkPath, md5, version)) {
          if (type.equals("apk")) {
            showInstallDialog(type, version, url, size, force, md5);
          }
          return;
        } else {
          apkFile.delete();
        }
      } else if (status.equals("downloading")) {
        downLoadNewApk(url, md5, type, version);
        // Shows a fresh progress dialog for a forced update only when none is visible after
        // downLoadNewApk.
        if (force && (downloadProgress == null || !downloadProgress.isShowing())) {
          msgResid =
              getResources().getIdentifier("lebian_downloading_new_ver", "string", packageName);
          titleResid =
              getResources().getIdentifier("lebian_please_wait", "string", packageName);
          downloadProgress = ProgressDialog.show(kxqp, getResources().getString(msgResid),
              getResources().getString(titleResid), false, false);
        }
        return;
      }
    }
    getSharedPreferences("excl_lb_kxqp", bgVersion).edit().clear().commit();
    // Example: type apk with size 1,048,576 reaches the prompt branch, while type zip of any size
    // is downloaded without asking.
    if (!type.equals("zip") && !type.equals("main") && size >= 1024 * 1024) {
      if (getSharedPreferences("excl_lb_prompt", 0).getBoolean(
          "sdkUpdate", false)) {
        Message msg = handler.obtainMessage();
        msg.what = 21;
        handler.sendMessageDelayed(msg, 50);
      } else {
        DialogBuilder builder = new DialogBuilder(kxqp);
        dialogMessageResid = getResources().getIdentifier(
            "lebian_update_available_force_update_hint_size", "string", packageName);
        int tipId = getResources().getIdentifier("lebian_update_available_update_hint_size",
            "string", packageName);
        String forceUpdate =
            String.format(getResources().getString(dialogMessageResid),
                (float) size / 1024.0 / 1024.0);
        String update =
            String.format(getResources().getString(tipId), (float) size / 1024.0 / 1024.0);
        builder.message = !force ? update : forceUpdate;
        dialogTitleResid = getResources().getIdentifier("lebian_update_available", "string",
            packageName);
        builder.title = getResources().getString(dialogTitleResid);
        // For an optional update a no-prompt button from NoPromptListener is added before the OK
        // button.
        if (!force) {
          int noPromptId =
              getResources().getIdentifier("lebian_next_no_prompt", "string", packageName);
          builder.setPositive(getResources().getString(noPromptId), new NoPromptListener(this));
        }
        positiveButtonResid =
            getResources().getIdentifier("lebian_button_ok", "string", packageName);
        builder.setPositive(getResources().getString(positiveButtonResid),
            new UpdateOkListener(this, url, md5, type, version));
        if (force) {
          negativeButtonResid =
              getResources().getIdentifier("lebian_quit_game", "string", packageName);
          builder.setNegative(getResources().getString(negativeButtonResid),
              new FinishClickListener(this));
        } else {
          negativeButtonResid =
              getResources().getIdentifier("lebian_button_cancel", "string", packageName);
          builder.setNegative(getResources().getString(negativeButtonResid),
              new RetryClickListener(this));
        }
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new BackKeyFinishListener(this, force));
        dialog.show();
      }
    } else {
      downLoadNewApk(url, md5, type, version);
    }
  }

  /**
   * Returns the text after the last '/', so "a/b/12.apk" gives "12.apk"; a path with no slash is
   * returned whole, since lastIndexOf gives -1 and the substring starts at 0.
   */
  final String getApkName(String path) {
    return path.substring(path.lastIndexOf("/") + 1);
  }

  /**
   * Queries the launcher favorites found through the READ_SETTINGS permission for a row titled
   * with the trimmed app name. Returns true when a row exists and also when anything throws; false
   * only when the query succeeds with no row or returns a null cursor.
   */
  public boolean isAddShortCut() {
    boolean isShow = false;
    try {
      String str =
          "content://" + getAuthorityFromPermission(kxqp, "com.android.launcher.permission" +
              ".READ_SETTINGS") + "/favorites?notify=true";
      ContentResolver cr = getContentResolver();
      int resId = getResources().getIdentifier("lebian_app_name", "string", getPackageName());
      Cursor cursor =
          cr.query(Uri.parse(str), new String[] { "title", "iconResource" }, "title=?",
              new String[] { getString(resId).trim() }, null);
      if (cursor != null && cursor.moveToFirst()) {
        Log.d(TAG, "isAddShortCut 1");
        isShow = true;
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      Log.d(TAG, "isAddShortCut 2");
      isShow = true;
    }
    return isShow;
  }

  /**
   * The three early returns leave the receivers unregistered and gameSdk null; onPause,
   * onSaveInstanceState and onDestroy test the same three flags before touching either.
   */
  protected void onCreate(Bundle savedInstanceState) {
    GameUtil gu = GameUtil.getInstance();

    Log.d(TAG, "onCreate starts here savedInstanceState=" + savedInstanceState + ", kxqp=" + kxqp);
    backFromWx = startedByWx();
    if (backFromWx) {
      Log.d(TAG, "back from wx");
      return;
    }
    runOnVm = GameSdk.isRunningOnVm(kxqp);
    if (runOnVm) {
      Log.d(TAG, "runOnVm=" + runOnVm);
      return;
    }
    thirdCrashed = getIntent().getBooleanExtra("thirdcrashed", false);
    if (thirdCrashed) {
      Log.d(TAG, "app crashed, restart old");
      return;
    }
    String srcPath = getApplicationInfo().sourceDir;
    final int bgVersion =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
    SharedPreferences setting = getSharedPreferences("excl_lb_extractInfo", bgVersion);
    SharedPreferences shared = getSharedPreferences("excl_lb_gameInfo", bgVersion);
    String packageName = getPackageName();
    try {
      // Records in preferences whether the PlatformService class can be loaded, so other code can
      // read the result without loading it again.
      Class.forName("com.galtenor.kxqp.platform.PlatformService");
      shared.edit().putBoolean("excl_lb_hasps", true).commit();
    } catch (Exception e) {
      Log.d(TAG, "no PS");
      shared.edit().putBoolean("excl_lb_hasps", false).commit();
    }

    gameSdk = GameSdk.getInstance();
    gameSdk.sdkInit(getApplicationContext());
    // selfKill is read and then reset, so it affects only one creation; state 1 is sent and
    // runningGameId removed when it was set or when there is no saved state.
    boolean killed = shared.getBoolean("selfKill", false);
    shared.edit().putBoolean("selfKill", false).commit();
    if (killed || savedInstanceState == null) {
      notifyState(1);
      shared.edit().remove("runningGameId").commit();
    }
    gu.setContext(kxqp);
    vm.setContext(kxqp);

    checkOldApkAndDelete();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    IntentFilter downloadFilter = new IntentFilter();
    downloadFilter.addAction("com.galtenor.open.download.finished");
    downloadFilter.addAction("com.galtenor.open.download.progress");
    downloadFilter.addAction("com.galtenor.open.download.error");
    registerReceiver(receiver, downloadFilter);
    IntentFilter bindFilter = new IntentFilter();
    bindFilter.addAction(packageName + ".action.bindreq");
    bindFilter.addAction(packageName + ".action.unbindreq");
    registerReceiver(bgReceiver, bindFilter);

    // A launch carrying findNew shows the loading screen at once, before any update check.
    if (getIntent().getBooleanExtra("findNew", false)) {
      Log.d(TAG, "new version alread");
      showLoadingProgress(false);
    }
    // firstStartOpen defaults to true and is written as false at once, so only the very first
    // creation sees a first start.
    boolean first = setting.getBoolean("firstStartOpen", true);
    gu.setFirstStart(first);
    if (first) {
      setting.edit().putBoolean("firstStartOpen", false).commit();
    }
    String resExtracted = setting.getString("resExtracted", null);
    // components defaults to an empty string, so filename is never null here; resExtracted may be
    // null, which only affects the log text above.
    String filename = setting.getString("components", "");
    ConfigInfo localDetail = null;
    final boolean conveying = vm.hasConveyingFlag();
    Log.d(TAG, "onCreate isCovey=" + conveying + " resExtracted=" + resExtracted + ", filename=" +
        filename + " cfg exists=" + new File(resExtracted + "3rd/config/" + filename).exists() +
        " apk exists=" + new File(resExtracted + "3rd/jar/" + filename.replaceAll(".cfg", ".jar"))
        .exists() + " ready exists=" + new File(resExtracted + "3rd/ready/jar/" + filename.replaceAll(
        ".cfg", ".jar")).exists());
    if (resExtracted != null && filename != null) {
      // The local config is parsed only when its file exists, so localDetail stays null on a clean
      // install.
      if (new File(resExtracted + "3rd/config/" + filename).exists()) {
        localDetail = VersionManager.parseLocalConfig(
            resExtracted + "3rd/config/" + filename);
      }
    }
    String apkChInfo = gu.getApkChInfo();
    String savedChInfo = gu.getSavedChInfo();
    Log.d(TAG, "apkChInfo=" + apkChInfo + ", savedChInfo=" + savedChInfo + ", detail=" +
        localDetail);

    // When the saved channel info differs from the APK's, a pending update of type apk is dropped,
    // game processes are killed, the cached config and saved file are deleted, and the new channel
    // info is saved. With no saved info the current one is simply stored.
    if (savedChInfo != null && !savedChInfo.equals(apkChInfo)) {
      updateInfo = getUpdateInfo();
      if (updateInfo != null && updateInfo.type.equals("apk")) {
        Log.d(TAG, "need refetch updateInfo");
        getSharedPreferences("excl_lb_updateInfo", Build.VERSION.SDK_INT
            < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
            .remove("updateInfoOpen").commit();
        updateInfo = null;
      }
      if (resExtracted != null) {
        gu.killGameProcesses(kxqp);
        try { //删除缓存文件
          File config = new File(resExtracted + "3rd/config/" + filename);
          config.delete();
          if (localDetail != null && localDetail.savePath != null) {
            File saved = new File(localDetail.savePath);
            saved.delete();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      gu.saveChInfo();
    }
    if (savedChInfo == null) {
      gu.saveChInfo();
    }

    // The APK file's last-modified time serves as the version; when it differs from the stored one
    // after an earlier launch, the extraction records are removed so later reads find them absent.
    // On the first launch only the time is stored.
    String lastVersion = setting.getString("lastVersion", null);
    String path = getApplicationContext().getPackageResourcePath();
    File outFile = new File(path);
    long time = outFile.lastModified();
    String currentVersion = String.valueOf(time);
    Log.d(TAG, "lastVersion:" + lastVersion + ", currentVersion:" + currentVersion);
    if (currentVersion != null && !currentVersion.equals(lastVersion)) {
      Log.d(TAG, "install new version");
      SharedPreferences.Editor e = setting.edit();
      if (lastVersion != null) {
        e.remove("resExtracted").apply();
        e.remove("components").apply();
        e.remove("gid").apply();
      }
      e.putString("lastVersion", currentVersion).commit();
    }

    // Both branches set remoteReady to true; the feature switch and a fresh start decide only
    // whether the background drawable is applied first.
    if (savedInstanceState == null && FeatureSwitch.isEnabled("SHOW_BACKGROUND")) {
      Log.d(TAG, "show background");
      Drawable dr = getBackGroundDrawable();
      if (dr != null) {
        getWindow().setBackgroundDrawable(dr);
      }
      remoteReady = true;
    } else {
      remoteReady = true;
    }

    // Clears both overlay preferences, then extracts overlay resources into overlay_res/ under
    // getExtPath() on an ExtractThread; setAssetsing(true) keeps onPause from sending state 3
    // while it runs.
    if (enableOverlay) {
      String resId = setting.getString("overlay_id", null);
      setting.edit().remove("overlay_id").commit();
      setting.edit().remove("overlay_res").commit();
      String rootPath = getExtPath().toString();
      Log.d(TAG, "onCreate resExtPath" + rootPath);
      if (rootPath != null) {
        StringBuffer sb = new StringBuffer(rootPath);
        sb.append("overlay_res/");
        String overlayDir = sb.toString();
        gu.setAssetsing(true);
        new ExtractThread(Objects.requireNonNull(gu), "overlay", srcPath,
            overlayDir).start();
      }
    }
    // Each creation ends with no stored queryUpdateResult in the shared game preferences.
    getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT
        < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
        .remove("queryUpdateResult").commit();
  }

  protected void onDestroy() {
    Log.d(TAG, "onDestroy runOnVm=" + runOnVm + ", kxqp=" + kxqp);
    // The three special modes never registered receivers or set gameSdk, so they skip all cleanup
    // here.
    if (runOnVm || backFromWx || thirdCrashed) return;

    try {
      handler.removeCallbacks(mFinishCallBack);
      handler.removeCallbacks(mSuccessCallback);
      getSharedPreferences("excl_lb_gameInfo", Build.VERSION.SDK_INT
          < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
          .remove("runningGameId").commit();
      notifyState(4);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Pre-starting begins as whatever the SDK allows and is switched off by each check that
    // follows.
    boolean enabled = gameSdk.allowPreStart();

    final int bgVersion =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
    SharedPreferences bSp = getSharedPreferences("excl_lb_shell", bgVersion);
    // While a shell update is flagged, pre-start is off; the flag is removed only once shell.jar
    // exists in the platform cache.
    if (bSp.getBoolean("updating", false)) {
      String p = "/data/data/" + getPackageName() + "/" + ".platformcache/" + "tmp/shell/shell" +
          ".jar";
      File f = new File(p);
      if (f.exists()) {
        bSp.edit().remove("updating").commit();
      }
      enabled = false;
    }

    SharedPreferences setting = getSharedPreferences("excl_lb_extractInfo", bgVersion);
    String filename = setting.getString("components", null);
    // A ready config in either the external or the internal ready directory turns pre-start off;
    // the labeled break ends the search at the first match.
    scan:
    {
      if (enabled && filename != null) {
        List<String> paths = new ArrayList<String>();
        if (GameUtil.getInstance().hasExternalStorage()) {
          StringBuilder sd = new StringBuilder().append(
              Environment.getExternalStorageDirectory().getPath()).append(
              "/.").append(getPackageName()).append(
              "/game_res/3rd/ready/config/");
          paths.add(sd.append(filename).toString());
        }
        StringBuilder internal = new StringBuilder().append(
            "/data/data/").append(getPackageName()).append(
            "/game_res/3rd/ready/config/");
        paths.add(internal.append(filename).toString());
        for (String p : paths) {
          if (new File(p).exists()) {
            Log.d(TAG, "ready exists: " + p);
            enabled = false;
            break scan;
          }
        }
      }
    }

    int pid = 0;
    pid = GameUtil.getInstance().remoteRunningPid();
    // Any running remote process is killed whether or not pre-start goes ahead.
    if (pid > 0) android.os.Process.killProcess(pid);

    if (enabled) {
      String resExtracted = setting.getString("resExtracted", null);
      ConfigInfo detail = VersionManager.parseLocalConfig(
          resExtracted + "3rd/config/" + filename);
      if (FeatureSwitch.isEnabled("USE_LEBIAN")) {
        if (gameSdk != null && detail != null) {
          if (new File(detail.savePath).exists()) {
            int retry = 0;
            // Retries the kill up to 20 times at 50 ms while a remote pid is still reported, about
            // one second at most, before preStart is called.
            while (pid > 0 && retry++ < 20) {
              try {
                Thread.sleep(50);
              } catch (Exception ee) {
              }
              pid = GameUtil.getInstance().remoteRunningPid();
              if (pid > 0) {
                Log.d(TAG, "killing remote retry=" + retry);
                android.os.Process.killProcess(pid);
              }
            }
            gameSdk.preStart(detail.savePath);
            // The prestart flag lets startGame(String) skip killing game processes that preStart
            // just launched.
            getSharedPreferences("excl_lb_lbmain", Context.MODE_PRIVATE)
                .edit().putBoolean("prestart", true).commit();
          } else {
            enabled = false;
          }
        } else {
          enabled = false;
        }
      } else {
        enabled = false;
      }
    }

    Log.d(TAG, "onDestroy cache=" + enabled + ", enabled=" +
        FeatureSwitch.isEnabled("USE_LEBIAN"));
    // Without pre-start the flag is removed and a check is requested if a ready game exists. When
    // bit 0x01 of extractdone is clear the process enables receivers, stops its services and kills
    // itself; otherwise 0x04 is added, so a stored 1 becomes 5 and a stored 0 ends the process.
    if (!enabled) {
      getSharedPreferences("excl_lb_lbmain", Context.MODE_PRIVATE).edit().remove("prestart")
          .commit();
      if (vm.hasReadyGame()) {
        Intent it = new Intent("com.galtenor.open.action.gameverchk");
        it.setPackage(getPackageName());
        it.putExtra("check", true);
        startService(it);
      }
      int extract =
          getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT
              < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("extractdone", 0);
      if ((extract & 0x01) != 0x01) {
        int myPid = android.os.Process.myPid();
        GameUtil.getInstance().enableReceivers(kxqp);
        GameUtil.getInstance().stopProcServices(myPid);
        android.os.Process.killProcess(myPid);
      } else {
        getSharedPreferences("excl_lb_extractInfo", Build.VERSION.SDK_INT
            < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
            .putInt("extractdone", (extract | 0x04)).commit();
      }
    }
  }

  /**
   * A back key posts message 4 through GameUtil; in handleMessage, code 4 shows the exit dialog.
   * Every key returns false.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      Message msg = new Message();
      msg.what = 4;
      GameUtil.getInstance().sendMessage(msg);
      return false;
    }
    return false;
  }

  /**
   * In the special modes the Activity finishes 3 s after pausing. Otherwise, when no extraction or
   * asset copy is running and the Activity is not finishing, state 3 is sent and mPauseCallback
   * runs after 3 s; a pending finish is always cancelled first.
   */
  protected void onPause() {
    Log.d(TAG, "onPause runOnVm=" + runOnVm + ", thirdCrashed=" + thirdCrashed + ", kxqp=" + kxqp);
    if (runOnVm || backFromWx || thirdCrashed) {
      handler.removeCallbacks(mFinishCallBack);
      handler.postDelayed(mFinishCallBack, 3000);
      return;
    }
    handler.removeCallbacks(mFinishCallBack);
    if (!GameUtil.getInstance().isExtracting() && !isFinishing() &&
        !GameUtil.getInstance().isAssetsing()) {
      notifyState(3);
      handler.removeCallbacks(mFinishCallBack);
      handler.removeCallbacks(mPauseCallback);
      handler.postDelayed(mPauseCallback, 3000);
    }
  }

  /**
   * The wx path relaunches with the original intent, the VM path starts the main activity once,
   * and a crash restart starts it every time; all three return before any update work.
   */
  protected void onResume() {
    Log.d(TAG, "onResume started=" + started + ", mStateSaved=" + mStateSaved +
            ", mStatePaused=" + mStatePaused + ", thirdCrashed=" + thirdCrashed + ", kxqp=" + kxqp);
    if (GameUtil.getInstance().isExtracting() || GameUtil.getInstance().isAssetsing()) {
      Log.d(TAG, "onResume extracting in background?");
    }
    if (backFromWx) {
      Log.d(TAG, "onResume back from wx");
      startMainActivity(getIntent());
      return;
    }
    if (runOnVm) {
      Log.d(TAG, "for backward compatible started=" + started);
      if (started == false) {
        started = true;
        startMainActivity();
      }
      return;
    }
    if (thirdCrashed) {
      startMainActivity();
      return;
    }
    // Only the first resume goes on to the update check; later ones finish after 10 s when neither
    // saved nor paused, or send state 2 and finish after 200 ms.
    if (!started) {
      started = true;
    } else {
      if (!mStateSaved && !mStatePaused) {
        handler.postDelayed(mFinishCallBack, 10000);
        return;
      }
      notifyState(2);
      handler.postDelayed(mFinishCallBack, 200);
      return;
    }
    updateInfo = getUpdateInfo();
    int result = getSharedPreferences("excl_lb_downloadError", Context.MODE_PRIVATE).getInt(
        "spaceError", 0);
    if (result == 1) {
      long size = getSharedPreferences("excl_lb_downloadError", Context.MODE_PRIVATE).getLong(
          "size", 0);
      String forceUpdate = getSharedPreferences("excl_lb_downloadError", Context.MODE_PRIVATE)
          .getString("forceUpdate", "");
      boolean spaceError = getSharedPreferences("excl_lb_prompt", Context.MODE_PRIVATE)
          .getBoolean("spaceError", false);
      Log.d(TAG, "dlError:" + result + " size:" + size + " " + "forceUpdate" +
          forceUpdate + "spaceErrorPrompt" + spaceError);

      // The space dialog appears only when a space error was recorded, the user has not turned the
      // prompt off, the size is positive and VersionManager finds no save path for it; otherwise
      // ResumeThread carries on.
      if (!spaceError && size > 0 && vm.getSavePath(size) == null) {
        Log.d(TAG, "space not enough");
        showNotEnoughSpaceErrorDialog(size, forceUpdate);
        return;
      }
    }
    new ResumeThread(this).start();
  }

  /**
   * The special modes finish after 100 ms; otherwise mPauseCallback is moved up from onPause's 3 s
   * to 100 ms.
   */
  protected void onSaveInstanceState(Bundle outState) {
    Log.d(TAG, "onSaveInstanceState runOnVm=" + runOnVm + ", backFromWx=" + backFromWx + ", thirdCrashed=" + thirdCrashed + ", kxqp=" + kxqp);
    mStateSaved = true;
    if (runOnVm || backFromWx || thirdCrashed) {
      handler.removeCallbacks(mFinishCallBack);
      handler.postDelayed(mFinishCallBack, 100);
      return;
    }
    handler.removeCallbacks(mPauseCallback);
    handler.postDelayed(mPauseCallback, 100);
  }

  protected void onStop() {
    Log.d(TAG, "onStop()");
  }

  /**
   * These callbacks are created with the instance, so removeCallbacks in any lifecycle method
   * refers to the same objects that were posted.
   */
  private final Runnable mPauseCallback = new PauseCallback(this);

  private final Runnable mFinishCallBack = new FinishCallback(this);

  private final Runnable mSuccessCallback = new SuccessCallback(this);

  public void setActivity(Activity activity) {
    this.kxqp = activity;
  }

  /**
   * GameUtil gets the same Handler, so this must be called before any code posts messages or
   * callbacks through either.
   */
  public void setHandler(Handler handler) {
    this.handler = handler;
    GameUtil.getInstance().setHandler(handler);
  }

  Handler handler = null;

  /**
   * A single Toast is reused, so a new tip replaces the text of one still on screen rather than
   * queuing another.
   */
  public void showTips(String text) {
    if (toast == null) {
      toast = Toast.makeText(kxqp, text, Toast.LENGTH_SHORT);
    } else {
      toast.setText(text);
    }
    toast.show();
  }

  /**
   * Sets the VersionManager context before StartGameThread uses it.
   */
  public void startGame() {
    VersionManager vm = VersionManager.getInstance();
    vm.setContext(kxqp);
    new StartGameThread(this, vm).start();
  }

  public void startGame(Intent intent) {
    String apkPath = intent.getStringExtra("extra.apk.path");
    startGame(apkPath);
  }

  /**
   * Without the SDK the main activity is started instead. Game processes are killed first unless
   * onDestroy pre-started the game, and the prestart flag is consumed either way. mSuccessCallback
   * runs after 60 s unless removed, and runningGameId is stored as "20000" after the launch.
   */
  public void startGame(String apkPath) {
    Log.d(TAG, "startGame path:" + apkPath);
    if (GameSdk.sdkExists(kxqp) == false) {
      Log.d(TAG, "startGame sdk not exists");
      startMainActivity();
      return;
    }
    NotificationManager nm =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(98);
    SharedPreferences spl = getSharedPreferences("excl_lb_lbmain", Context.MODE_PRIVATE);
    boolean enabled = spl.getBoolean("prestart", false);
    if (enabled == false) {
      Log.d(TAG, "not prestarted previously");
      GameUtil.getInstance().killGameProcesses(kxqp);
    }
    spl.edit().remove("prestart").commit();
    handler.removeCallbacks(mSuccessCallback);
    handler.postDelayed(mSuccessCallback, 60 * 1000);
    GameUtil.getInstance().startApp(gameSdk, apkPath,
        GameUtil.getInstance().getParam(apkPath), true);
    final int bgVersion =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
    getSharedPreferences("excl_lb_gameInfo", bgVersion).edit().putString("runningGameId",
        "20000").commit();
  }

  /**
   * On a VM or without the SDK this only logs; otherwise the app starts with no parameters and the
   * caller's flag.
   */
  public void startGame(String apkPath, boolean isFromThirdActive) {
    Log.d(TAG, "startGame2 path:" + apkPath);
    if (runOnVm || (GameSdk.sdkExists(kxqp) == false)) {
      Log.d(TAG, "startGame2 OnVm:" + runOnVm);
    } else {
      GameUtil.getInstance().startApp(gameSdk, apkPath, null, isFromThirdActive);
    }
  }

  /**
   * Writes the same two keys that the Parcel constructor reads back.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    Bundle b = new Bundle();
    b.putBoolean("started", started);
    b.putBoolean("mStateSaved", mStateSaved);
    Log.d(TAG, "writeToParcel started=" + started + ", mStateSaved=" + mStateSaved);
    dest.writeBundle(b);
  }
}
