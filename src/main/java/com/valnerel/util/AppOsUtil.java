/*
 * Static helpers that a launcher uses to query the device and installed packages and to start
 * other apps. Version checks read the API level. Package checks go through PackageManager and
 * return false rather than throwing when a package is missing. installApk and installApkSilently
 * share a fallback: a silent install request goes to whatever activity handles the custom security
 * action and category, and if none resolves or starting it fails, the system installer is opened
 * on the APK file. The store helpers build an explicit intent to a fixed package and class, check
 * that it resolves before launching, and show a toast on failure.
 */
package com.valnerel.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.valnerel.launcher3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppOsUtil {
    /**
     * Log tag, used when checkPackageExist reports a missing package.
     */
    private static String TAG = AppOsUtil.class.getSimpleName();

    /**
     * Action and category of the silent-install request; installApk resolves them to decide
     * whether to try a silent install at all.
     */
    public static final String ACTION_VALNEREL_SECURITY = "android.security.action.ACTION_REQUEST";
    public static final String CATEGORY_VALNEREL_SECURITY = "valnerel.intent.category.IBINGOSECURITY";
    // UISTORE START
    private static final String VALNEREL_UISTORE_CATEGORY = "valnerel.intent.category.IBINGOUISTORE";
    /**
     * Package and activity classes of the store app: startUiStore targets the main class, and
     * isSwitchThemeApp compares against the switch-theme class.
     */
    public static final String VALNEREL_UISTORE_PACKAGENAME = "com.android.bguistore";
    public static final String VALNEREL_UISTORE_CLASSNAME = "com.valnerel.uistore.MainActivity";
    public static final String VALNEREL_UISTORE_SWITCH_THEME_CLASSNAME = "com.valnerel.uistore.SwitchThemeActivity";
    /**
     * Extra key under which startUiStore passes its entry argument.
     */
    public static final String VALNEREL_UISTORE_KEY = "entry";
    // UISTORE END
    public static final String UISTORE_RINGTONE = "bell,online";

    /**
     * @return the Android API level
     */
    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True only for API levels 9 and 10, the 2.3.x releases.
     */
    public static boolean isVersion2_3() {
        return getOsVersion() >= 9 && getOsVersion() < 11;
    }

    /**
     * True only for API levels 14 and 15, the 4.0.x releases.
     */
    public static boolean isVersion4_0() {
        return getOsVersion() >= 14 && getOsVersion() < 16;
    }

    /**
     * True only for API level 19 exactly.
     */
    public static boolean isVersion4_4() {
       return getOsVersion() == 19;
    }

	/**
	 * @Ablility check system app permission
	 * @param context
	 * @return true if have system app permission, otherwise not have.
	 */
	public static boolean checkSystemPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		String permission = Manifest.permission.BIND_APPWIDGET;
		// Checks whether the package com.valnerel.security holds BIND_APPWIDGET, not whether the
		// calling app does; only PERMISSION_GRANTED counts as true.
		return (pm.checkPermission(permission, "com.valnerel.security") == PackageManager.PERMISSION_GRANTED);
        
	}

    /**
     * check package exist
     * @param pm
     * @param intent
     * @return true/false
     */
    public static boolean checkPackageExist(PackageManager pm, Intent intent) {
        // Only explicit intents are checked; an intent with no component returns false without
        // asking PackageManager.
        ComponentName comName = intent.getComponent();
        if (comName != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(comName.getPackageName(), 0);
                // Returns the application's enabled flag, so an app that is installed but disabled
                // counts as missing; the component itself is never looked up.
                return pi.applicationInfo.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Bingo link checkPackageExist failed for package " + comName.getPackageName());
                return false;
            }
        }

        return false;
    }
    
    public static List<PackageInfo> findAllSimilarApps(Context context, String packagePrefix) {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> paklist = pm.getInstalledPackages(0);
        PackageInfo pak = null;

        for (int i = 0; i < paklist.size(); i++) {
            pak = paklist.get(i);
            // Matches when packagePrefix appears anywhere in the package name, not just at the
            // start: "valnerel" matches both "com.valnerel.x" and "org.valnerel", and an empty
            // string matches every installed package.
            if (pak.applicationInfo.packageName.indexOf(packagePrefix) != -1) {
                apps.add(pak);
            }
        }
        
        return apps;
    }

    /**
     * uri is used as a package name; the result is true when getPackageInfo succeeds and false on
     * NameNotFoundException.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        
        return installed;
    }
    
    /**
     * Get ComponentName from ResolveInfo.
     * @param info
     * @return ComponentName
     */
    public static ComponentName getComponentName(ResolveInfo info) {
        // Prefers the activity entry; when activityInfo is null, serviceInfo must be set because
        // it is dereferenced.
        ComponentName cn = info.activityInfo != null ? new ComponentName(info.activityInfo.packageName,
                info.activityInfo.name) : new ComponentName(info.serviceInfo.packageName,
                info.serviceInfo.name);

        return cn;
    }
    
    /**
     * Platform name labels; the fields are public static but not final, so any caller can reassign
     * them.
     */
    public static class PLATFORM {
        public static String ALL  = "all";
        public static String SPRD = "sprd";
        public static String MTK  = "mtk";
        public static String QRD  = "qrd";
    }

    public static Context createContext(Context context, String newPackageName) {
        Context newContext = null;
    
        if (context != null) {
            try {
                // Returns null when context is null or the package is not installed;
                // CONTEXT_IGNORE_SECURITY lifts the security restrictions on creating the other
                // package's context.
                newContext = context.createPackageContext(newPackageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    
        return newContext;
    }

    public static void installApkSilently(Context ctx, String path, Runnable exceptionRunnable) {
        // Sends the request with the extras function=install and path.
        Intent newintent = new Intent(ACTION_VALNEREL_SECURITY);
        newintent.addCategory(CATEGORY_VALNEREL_SECURITY);
        newintent.putExtra("function", "install");
        newintent.putExtra("path", path);
        // NEW_TASK is needed because ctx may not be an Activity.
        newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            ctx.startActivity(newintent);
        } catch (Exception e) {
            // Any exception from startActivity, such as having no handler, runs the fallback; with
            // a null exceptionRunnable the failure is simply dropped.
            if (null != exceptionRunnable) {
                exceptionRunnable.run();
            }
        }
    }

	/**
	 * @Ablility install Apk
	 * @param context
	 * @return true if the apk exists and installation was started, otherwise false.
	 */
	public static boolean installApk(final Context context, final String apkPath, boolean bSilent) {
		final File apk = new File(apkPath);
        
        Intent newintent = new Intent(ACTION_VALNEREL_SECURITY);
        newintent.addCategory(CATEGORY_VALNEREL_SECURITY);
	    // resolveInfo is null when no activity handles the silent-install action and category, and
	    // then the silent path is skipped.
	    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(newintent, 0);

	    // Fallback that opens the system package installer on the APK file through ACTION_VIEW
	    // with the APK MIME type; it is also passed to installApkSilently so a failed silent start
	    // ends up here.
	    final Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");

                context.startActivity(intent);
            }
        };
		
        if (apk.exists()) {
            if (bSilent && resolveInfo != null) {
                // The silent request, and on failure the fallback, run on a new background thread,
                // so installApk returns before either has started.
                new Thread() {
                    @Override
                    public void run() {
                        installApkSilently(context, apkPath, r);
                    }
                }.start();
            } else {
                r.run();
            }
            
        } else {
            return false;
        }

        // true only means the file exists and an install was started; it says nothing about the
        // outcome of the install.
        return true;
	}
	
    public static boolean isSDCardExisted() {
        // True only for MEDIA_MOUNTED; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or a removed
        // card gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public static void playSoundEffect(Context ctx) {
        try {
            // Plays the key-click effect only when the system setting is exactly 1; if the setting
            // is absent, SettingNotFoundException is caught and printed and nothing plays.
            boolean enabled = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED) == 1;

            if (enabled) {
                AudioManager asm = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
                asm.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSwitchThemeApp(ComponentName comName) {
        if (comName != null) {
            // Matches only when both the package and the class equal the store's switch-theme
            // activity.
            return comName.equals(new ComponentName(VALNEREL_UISTORE_PACKAGENAME, VALNEREL_UISTORE_SWITCH_THEME_CLASSNAME));
        }

        return false;
    }

    public static boolean isSwitchThemeApp(Intent intent) {
        if (intent != null) {
            // Implicit intents have a null component and therefore return false.
            return isSwitchThemeApp(intent.getComponent());
        }

        return false;
    }

    public static boolean startUiStore(Context context, String entry) {
        boolean result = false;

        // Checks resolution first, so a missing store shows the not-found toast and returns false
        // without attempting a launch.
        if (!isUIStoreExisted(context)) {
            Toast.makeText(context, R.string.uistore_not_found, Toast.LENGTH_SHORT).show();
            return result;
        }

        try {
            ComponentName comUistore = new ComponentName(VALNEREL_UISTORE_PACKAGENAME, VALNEREL_UISTORE_CLASSNAME);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            Bundle themebundle = new Bundle();
            // entry is added only when StringUtil.isValid accepts it, so null, an empty string or
            // the literal "null" sends no entry extra.
            if (StringUtil.isValid(entry)) {
                themebundle.putString(VALNEREL_UISTORE_KEY, entry);
            }
            // NEW_TASK with RESET_TASK_IF_NEEDED and CATEGORY_LAUNCHER starts the store the way
            // the home screen would; NEW_TASK also allows a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtras(themebundle);
            intent.setComponent(comUistore);
            
            context.startActivity(intent);
            result = true;
        } catch (Exception ex) {
            // Any launch failure, even after the resolution check passed, shows the same toast and
            // returns false.
            Toast.makeText(context, R.string.uistore_not_found, Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }

    public static boolean isUIStoreExisted(Context context) {
        // Resolves MAIN plus the store category and accepts only the store's exact package and
        // main class; no match, or a match to any other component, gives false.
        Intent intent = (new Intent(Intent.ACTION_MAIN)).addCategory(VALNEREL_UISTORE_CATEGORY);
        ComponentName activityName = intent.resolveActivity(context.getPackageManager());

        return activityName != null && activityName.getClassName().equals(VALNEREL_UISTORE_CLASSNAME) 
                && activityName.getPackageName().equals(VALNEREL_UISTORE_PACKAGENAME);
    }

    public static void enterAppManager(Context context) {
        // Nothing is caught here, so ActivityNotFoundException reaches the caller if no settings
        // screen handles this action; EXCLUDE_FROM_RECENTS keeps that screen out of the recents
        // list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
