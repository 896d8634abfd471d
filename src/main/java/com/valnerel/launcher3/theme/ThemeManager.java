/*
 * Keeps one shared instance holding the current theme model, the icon cache built from it and the
 * icons from other apps' themes, and hands icon and wallpaper bitmaps to callers. init must run
 * first: it parses a package through ThemeAdapter or reloads the model from ThemeDatabase.
 * applyTheme either defers a change or parses the new theme on a worker thread and returns to the
 * handler's thread to notify the single listener. preThemeChanged comes before that work, and
 * postThemeChanged follows on success or failure.
 */
package com.valnerel.launcher3.theme;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.valnerel.config.CommonSharedPrefs;
import com.valnerel.launcher3.LauncherApplication;
import com.valnerel.launcher3.R;
import com.valnerel.util.AppOsUtil;
import com.valnerel.util.BitmapUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads, stores and applies the launcher theme.
 */

public class ThemeManager {

	/**
	 * Replaced by the context passed to init; until then it is the application context.
	 */
	private Context mContext = LauncherApplication.getLauncherAppContext();
	private static final String DEFAULT_RECEIVER_PATH = "ValnerelLauncher";
	private boolean mIsInited;

	private ThemeModel mThemeModel;

	/**
	 * Created when the class loads, so get returns this same instance.
	 */
	private static ThemeManager instance = new ThemeManager();

	private boolean mNeedLoad;
	private boolean mUseTheme;

	private ThemeChangedListeners mThemeChangedListener;

	final public static String VALNEREL = "Valnerel";
	private Dialog mBootupLoadingDialog;

	private static final String WALLPAPER_PATH = "wallpaper/wallpaper_1.jpg";

	public interface ThemeChangedListeners {
		public boolean acceptThemeChange();

		public boolean isNeedThemeChangeDelay();

		public void themeChanged();

		public void preThemeChanged();

		public void postThemeChanged();

		public void changeWallpaper();
	}

	public void notifyThemeBeginChanging() {
		if (mThemeChangedListener != null) {
			mThemeChangedListener.preThemeChanged();
		}
	}

	public void notifyThemeEndChanging() {
		if (mThemeChangedListener != null) {
			mThemeChangedListener.postThemeChanged();
		}
	}

	public void notifyWallpaperChange() {
		if (mThemeChangedListener != null) {
			mThemeChangedListener.changeWallpaper();
		}
	}

	public static ThemeManager get() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	/**
	 * A Handler built without a Looper uses the Looper of the thread that constructs ThemeManager,
	 * so the listener callbacks sent through it run on that thread while applyThemeByPath runs on
	 * a worker.
	 */
	private Handler mThemeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case APPLY_THEME:
				themeChanged();
			case CHANGE_WALLPAPER:
				notifyWallpaperChange();
				break;
			}

		}

	};

	private IconCache mIconCache;
	private boolean isUIStoreExisted = false;

	// 保存外面第三方图标的数据
	private HashMap<ComponentName, String> mExternalAppIcons = new HashMap<ComponentName, String>();

	/**
	 * 取主题路径
	 * 
	 * @return
	 */
	public String getLauncherThememanagerPath() {

		// The path is stored under the key theme_path; an empty string comes back when none has
		// been saved.
		SharedPreferences pref = mContext.getSharedPreferences("com.valnerel.launcher3.theme.prefs", Context.MODE_WORLD_READABLE);

		return pref.getString("theme_path", "");

	}

	private void setLauncherThememanagerPath(String key) {
		SharedPreferences pref = mContext.getSharedPreferences("com.valnerel.launcher3.theme.prefs", Context.MODE_WORLD_READABLE);

		pref.edit().putString("theme_path", key).commit();

	}

	public static final int APPLY_THEME = 300;
	public static final int CHANGE_WALLPAPER = 301;

	/**
	 * Runs only once: after mIsInited is set, later calls do nothing.
	 */
	public void init(Context context, String path) {
		if (!mIsInited) {
			mContext = context;
			ThemeDatabase mThemeDataManager = new ThemeDatabase(context);
			boolean changeWallpaper = false;
			boolean needInit = false;
			isUIStoreExisted = isUIStoreExisted();
			mUseTheme = CommonSharedPrefs.getInstance(context).usePrefs("commonConfig").getBoolean("useTheme", true);
			// The database flag is_theme_init marks the first run; any value other than true
			// counts as a first load.
			boolean isFirstLoad = !mThemeDataManager.getSharedPreferencesString("is_theme_init").equals("true");
			String savedPath = getLauncherThememanagerPath();
			// A deferred applyTheme saved its path, so the saved path overrides the argument.
			if (mNeedLoad) {
				path = savedPath;
			}

			// Cleared so that only icons from the branch taken below reach the map handed to
			// IconCache.
			mExternalAppIcons.clear();

			// Reparses on first load, on a pending deferred change, or when a non-null path
			// differs from the saved one; with A saved, path B reparses, while path A or null
			// reads the database.
			if (isFirstLoad || mNeedLoad || (path != null && !path.equals(savedPath))) {
				ThemeAdapter mPackageAdapter = new ThemeAdapter();
				mPackageAdapter.init(context, path);
				mPackageAdapter.parseExternalThemeForIcon(context, mExternalAppIcons);

				mThemeDataManager.addThemeModelToDatabase(mPackageAdapter.getThemeModel(), context);
				if (isFirstLoad) { // 首次运行放外部应用图标放到数据库
					mThemeDataManager.addExternalThemeIconToDatabase(mExternalAppIcons, context);
				}
				// A null path is stored as DEFAULT_RECEIVER_PATH, which the next comparison then
				// sees.
				setLauncherThememanagerPath(path != null ? path : DEFAULT_RECEIVER_PATH);
				mThemeModel = mPackageAdapter.getThemeModel();
				changeWallpaper = true;
				needInit = true;
			} else {
				// 非首次运行且主题未变，读取database
				mThemeModel = mThemeDataManager.loadThemeModelFromDatabase(context, mExternalAppIcons);
			}
			if (isFirstLoad) {
				mThemeDataManager.setSharedPreferencesString("is_theme_init", "true");
			}
			mIconCache = new IconCache(context);
			mIconCache.setExternalAppIcons(mExternalAppIcons);
			// If the cache can't initialise with this model, the built-in theme, from ThemeAdapter
			// with a null path, replaces it, and the wallpaper is refreshed as well.
			if (!mIconCache.setThemeModelAndInit(mThemeModel, needInit)) {
				useDefaultTheme();
				changeWallpaper = true;
			}
			mIsInited = true;
			mNeedLoad = false;

			if (changeWallpaper) {
				mThemeHandler.sendEmptyMessage(CHANGE_WALLPAPER);
			}
		}
	}

	public void setThemeChangedListener(ThemeChangedListeners themeChangedListener) {
		mThemeChangedListener = themeChangedListener;
	}

	private void useDefaultTheme() {
		ThemeAdapter mPackageAdapter = new ThemeAdapter();
		mPackageAdapter.init(mContext, null);
		mThemeModel = mPackageAdapter.getThemeModel();
		mIconCache.setThemeModelAndInit(mThemeModel, true);
	}

	public void applyTheme(final String path) {
		// Nothing happens unless themes are enabled, a listener is registered and accepts, init
		// has finished and an SD card is present.
		if (isThemeAvailable() && acceptThemeChange() && mIsInited && AppOsUtil.isSDCardExisted()) {
			// On a requested delay only the path is saved and mNeedLoad set, so that init loads
			// the saved path instead of its argument.
			if (isNeedThemeChangeDelay()) {
				mNeedLoad = true;
				setLauncherThememanagerPath(path);
			} else {
				mNeedLoad = false;
				// preThemeChanged fires on the calling thread before the worker starts parsing.
				notifyThemeBeginChanging();
				new Thread() {
					@Override
					public void run() {
						applyThemeByPath(path);
					}

				}.start();
			}
		}
	}

	private boolean acceptThemeChange() {
		return mThemeChangedListener != null && mThemeChangedListener.acceptThemeChange();
	}

	private boolean isNeedThemeChangeDelay() {
		return mThemeChangedListener != null && mThemeChangedListener.isNeedThemeChangeDelay();
	}

	/**
	 * Synchronized so that workers from quick successive applyTheme calls swap the model one at a
	 * time; on failure postThemeChanged is still posted, so each preThemeChanged gets its end
	 * notice.
	 */
	private synchronized void applyThemeByPath(String path) {
		if (!initTheme(path)) {
			mThemeHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyThemeEndChanging();
				}
			});
			return;
		}
		// The handler answers APPLY_THEME by calling themeChanged, which tells the listener and
		// then sends postThemeChanged.
		mThemeHandler.sendEmptyMessage(APPLY_THEME);
		setLauncherThememanagerPath(path != null ? path : DEFAULT_RECEIVER_PATH);
	}

	// A path that is no theme package leaves the current theme in place.
	private boolean initTheme(String path) {
		// A null path or DEFAULT_RECEIVER_PATH skips the package check and goes straight to
		// ThemeAdapter.
		if (path != null && !DEFAULT_RECEIVER_PATH.equals(path) && new AssetManagerCompat().addAssetPath(path) == 0) {
			return false;
		}
		ThemeAdapter mPackageAdapter = new ThemeAdapter();
		mPackageAdapter.init(mContext, path);
		if (mPackageAdapter.getThemeModel() == null) {
			return false;
		}
		// The old theme bitmaps are released before the cache is set up with the new model.
		mIconCache.recycleBitmap();
		mThemeModel = mPackageAdapter.getThemeModel();
		mIconCache.setThemeModelAndInit(mThemeModel, true);
		return true;
	}

	private void themeChanged() {
		if (mThemeChangedListener != null) {
			mThemeChangedListener.themeChanged();
		}
		notifyThemeEndChanging();

	}

	private boolean isUIStoreExisted() {
		return AppOsUtil.isUIStoreExisted(mContext);
	};

	public Bitmap[] getIndicationBitmaps() {
		return null;
	}

	public Bitmap getNormalIndication() {
		return null;
	}

	public Bitmap getHiliteIndication() {
		return null;
	}

	/**
	 * Takes the first wallpaper entry, so the model must list at least one; when the theme gives
	 * no bitmap, the bundled asset is used.
	 */
	public Bitmap getWallpaper() {
		return getThemeBitmap(mThemeModel.wallpapers.get(0), WALLPAPER_PATH);
	}

	public InputStream getWallpaperStream() {
		return getThemeBitmapStream(mThemeModel.wallpapers.get(0), WALLPAPER_PATH);
	}

	public Bitmap getFolderBg() {
		return getThemeBitmap(mThemeModel.extraElement.folder_icon_bg, R.drawable.folder_user_bg);
	}

	/**
	 * Falls back to a drawable resource, which must be a BitmapDrawable for the cast to succeed.
	 */
	private Bitmap getThemeBitmap(String filename, int defaultId) {
		Bitmap bitmap = mIconCache.getBitmapFromThemeRes(filename);
		if (bitmap == null) {
			BitmapDrawable mBitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(defaultId);
			bitmap = mBitmapDrawable.getBitmap();
		}
		return bitmap;
	}

	private Bitmap getThemeBitmap(String filename, String defDir) {
		Bitmap bitmap = mIconCache.getBitmapFromThemeRes(filename);
		if (bitmap == null) {
			bitmap = BitmapUtilities.getAssetsBitmap(mContext.getAssets(), defDir);
		}
		return bitmap;
	}

	/**
	 * Returns null when neither the theme nor the asset opens; the caller must close the stream it
	 * gets.
	 */
	private InputStream getThemeBitmapStream(String filename, String defDir) {
		InputStream is = mIconCache.getBitmapStreamFromThemeRes(filename);
		if (is == null) {
			try {
				is = mContext.getAssets().open(defDir);
			} catch (IOException e) {
				e.printStackTrace();
				is = null;
			}
		}
		return is;
	}

	/**
	 * The only icon method that allows a missing cache, returning the bitmap unchanged; the others
	 * dereference mIconCache and need init first.
	 */
	public Bitmap getScaleIconBitmap(Bitmap originBmp) {
		if (mIconCache != null) {
			mIconCache.checkAndLoadBitmap();
			return mIconCache.getScaleIconBitmap(originBmp);
		} else {
			return originBmp;
		}
	}

	public Bitmap getDefaultIconBitmap() {
		mIconCache.checkAndLoadBitmap();
		return mIconCache.getDefaultIconBitmap();
	}

	public Bitmap decorateIconWithMask(Bitmap appIcon, ComponentName component, int width, int height) {
		mIconCache.checkAndLoadBitmap();
		return mIconCache.decorateWithMaskIcon(appIcon, component, width, height);
	}

	public Bitmap decorateIconWithFg(Bitmap appIcon, ComponentName component, int width, int height) {
		mIconCache.checkAndLoadBitmap();
		return mIconCache.decorateWithFg(appIcon, component, width, height);
	}

	/**
	 * A null icon yields the default icon bitmap; a null component is replaced by the cache's
	 * default component.
	 */
	public Bitmap createIconBitmap(Bitmap appIcon, ComponentName component) {
		mIconCache.checkAndLoadBitmap();
		if (appIcon == null) {
			return mIconCache.getDefaultIconBitmap();
		}
		if (component == null) {
			component = mIconCache.getDefaultComponentName();
		}
		return mIconCache.createIconBitmap(appIcon, component);

	}

	public Bitmap createIconBitmap(Bitmap appIcon, ComponentName component, boolean forceUseMask) {
		mIconCache.checkAndLoadBitmap();
		if (appIcon == null) {
			return mIconCache.getDefaultIconBitmap();
		}
		if (component == null) {
			component = mIconCache.getDefaultComponentName();
		}
		return mIconCache.createIconBitmap(appIcon, component, forceUseMask);

	}

	public boolean isNeedLoadTheme() {
		return mNeedLoad;
	}

	/**
	 * Checks only whether the component is a key of iconNameHashMap; false when no model is
	 * loaded.
	 */
	public boolean isThemeIcon(ComponentName cn) {
		if (mThemeModel != null && mThemeModel.iconNameHashMap != null) {
			return mThemeModel.iconNameHashMap.containsKey(cn);
		}
		return false;
	}

	public boolean isExternalIcon(ComponentName cn) {
		if (mExternalAppIcons == null) {
			return false;
		}
		return mExternalAppIcons.containsKey(cn);
	}

	/**
	 * 单独抽取图片bitmap
	 * 
	 * @param origIcon
	 * 
	 * @return bitmap 返回抽取后的bitmap
	 */
	public Bitmap pruneAppIconBitmap(Bitmap origIcon) {
		ComponentName component = new ComponentName("asdfsef", "strhasfrgws.areg"
				+ "a");
		mIconCache.checkAndLoadBitmap();
		return mIconCache.getIconBitmap(origIcon, true, component, false);
	}

	/**
	 * Read from useTheme in commonConfig, default true, only in init; before init it is false.
	 */
	public boolean isThemeAvailable() {
		return mUseTheme;
	}

	public boolean isInited() {
		return mIsInited;
	}
}
