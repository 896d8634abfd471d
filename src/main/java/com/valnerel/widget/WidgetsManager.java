/*
 * Keeps track of the launcher's widgets from two sources: external widget packages, found by
 * package-name prefix, and internal widgets and shortcuts stored in a small SQLite table. For
 * external packages it reads a per-package properties file from the package's assets to build
 * widget info, thumbnails and titles. It can also load the package's view class through a
 * PathClassLoader, but only when the package's signature matches the launcher's. Internal rows are
 * split by a custom flag into ordinary items and one left and one right custom widget, and the
 * left and right ones are cached in fields after their first lookup. A single instance, created
 * from the launcher application context, holds the resource-derived directory arrays that every
 * asset lookup walks.
 */
package com.valnerel.widget;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.valnerel.launcher3.LauncherAppState;
import com.valnerel.launcher3.LauncherApplication;
import com.valnerel.launcher3.R;
import com.valnerel.launcher3.Utilities;
import com.valnerel.launcher3.info.BingoItemInfo;
import com.valnerel.launcher3.info.BingoWidgetInfo;
import com.valnerel.launcher3.info.CustomInfo;
import com.valnerel.launcher3.theme.ThemeManager;
import com.valnerel.util.AssetsUtil;

import dalvik.system.PathClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.WeakHashMap;

public class WidgetsManager {
	
	public static final String PACKAGE_KEY = "com.valnerel.widget";
	
	public static final String STR_WIDGET = "widgets";
	
	public static final String METHOD_LOAD_LIB = "loadLib";
	
	public static final String WIDGET_CLASSNAME = "className";
	public static final String WIDGET_SPANX = "spanX";
	public static final String WIDGET_SPANY = "spanY";
	public static final String WIDGET_PACKAGENAME = "packageName";
	public static final String WIDGET_THUMBNAME = "thumbName";
	public static final String WIDGET_TITLE_ID = "widgetTitleId";
	public static final String WIDGET_TYPE = "widgetType";
	public static final String WIDGET_POSX = "posX";
	public static final String WIDGET_POSY = "posY";
	public static final String WIDGET_SCREEN = "screen";
	public static final String WIDGET_IS_DISPLAY = "isDisplay";
	public static final String WIDGET_COMPOSITETYPE = "compositeType";
	public static final String WIDGET_isSingleWidget = "isSingleWidget";
	
	public static final String WIDGET_SUFFIX = ".apk";
	
	public static int INDEX_VIEW = 0;
	public static int INDEX_CLASS = 1;
	
	/**
	 * Cached left custom widget, read from the database by getLeftCustomWidgetInfo; null until
	 * then or when no row has a negative custom flag.
	 */
	private BingoWidgetInfo leftCustomWidgetInfo = null;
	private BingoWidgetInfo rightCustomWidgetInfo = null;
	
	//leftCustomWidgetInfo 和 rightCustomWidgetInfo 是否是first time初始化
	private boolean firstInitLeftCustomWidgetInfo = true;
	/**
	 * Once one of these flags is cleared, a null cached widget stays null: the getters query the
	 * database at most once per side, so a widget installed later is not picked up by this
	 * instance.
	 */
	private boolean firstInitRightCustomWidgetInfo = true;
	
	private static WidgetsManager sInstance = null;

	/**
	 * Backing store for internal widgets and shortcuts; the external set below lives only in
	 * memory.
	 */
	private InternalWidgetDB mInternalDB;

	/**
	 * Package-name prefixes used by getAllWidgetApps to recognise external widget packages.
	 */
	private String[] mWidgetPackageNames = null;
	/**
	 * Asset directories searched in order for a widget thumbnail; each entry is prefixed directly
	 * to the thumbnail name, so it needs its own trailing separator.
	 */
	private String[] mWidgetThumbNamesDir = null;
	/**
	 * Asset directories searched in order for the package's properties file; the first one that
	 * opens wins.
	 */
	private String[] mWidgetConfigDir = null;

	/**
	 * Weak keys let a registered view be garbage-collected without an explicit removeCallbackView
	 * call.
	 */
	private WeakHashMap<View, Class<?>> callbackViews = null;
	
	/**
	 * 外部保存已安装的外部组件
	 */
	private ArrayList<BingoWidgetInfo> mExternalWidgetSet = new ArrayList<BingoWidgetInfo>();

	/**
	 * The string arrays must be loaded before anything calls getProperties or getThumbBitmap,
	 * because those methods iterate over them.
	 */
	private WidgetsManager(Context context) {
		callbackViews = new WeakHashMap<View, Class<?>>();
		initWidgetsManagerArrays(context);
		mInternalDB = new InternalWidgetDB(context);
	}
	
	/**
	 * External widgets are only held in memory and need a component name; internal ones are
	 * written to the database, where inserting a duplicate layout/thumb pair does not add a second
	 * row because of the table's primary key.
	 */
	public synchronized void addWidget(BingoWidgetInfo widgetInfo) {
		if (widgetInfo.isExternal) {
			if (widgetInfo.componentName == null) {
				throw new RuntimeException("Invalid external widget info:"+ widgetInfo);
			}
			mExternalWidgetSet.add(widgetInfo);
		} else {
			mInternalDB.addInternalWidget(widgetInfo);
		}
	}
	
	public synchronized void addShortcut(BingoItemInfo shortcut){
		mInternalDB.addInternalShortcut(null, shortcut);
	}
	
	/**
	 * Walks backwards so that removing index i does not shift entries that are still to be
	 * visited.
	 */
	public synchronized void removeExternalWidgetIfNeeded(String packageName) {
		for (int i = mExternalWidgetSet.size()-1; i >= 0 ; i--) {
			BingoWidgetInfo info = mExternalWidgetSet.get(i);
			if (packageName.equals(info.getPackageName())) {
				mExternalWidgetSet.remove(i);
			}
		}
	}
	
	public synchronized ArrayList<BingoWidgetInfo> getExternalWidgets() {
		// ArrayList.clone is shallow: callers may reorder or trim the copy freely, but the widget
		// info objects are shared with the manager.
		return (ArrayList<BingoWidgetInfo>) mExternalWidgetSet.clone();
	}
	
	public synchronized ArrayList<CustomInfo> getInternalCustomInfoSet() {
		return mInternalDB.getInternalCustomInfoSet();
	}
	
	/**
	 * Writes a row with custom flag -1; the cached leftCustomWidgetInfo is not refreshed here.
	 */
	public void installLeftCustomWidget(BingoWidgetInfo widgetInfo) {

		mInternalDB.installLeftCustomInternalWidget(widgetInfo); 
	}
	
	public void installRightCustomWidget(BingoWidgetInfo widgetInfo) {
		
			mInternalDB.installRightCustomInternalWidget(widgetInfo); 
	}
	
	/**
	 * Falls back to false when the database has no left custom widget; otherwise reports the
	 * cached visibility.
	 */
	public boolean getIsLeftCustomWidgetAvailable() {
		if (leftCustomWidgetInfo == null) {
			getLeftCustomWidgetInfo();
		}
		if (leftCustomWidgetInfo == null) return false;
		return leftCustomWidgetInfo.isVisible;
	}
	
	/**
	 * Changes both the cached object and every row with a negative custom flag, so the in-memory
	 * value and the stored value stay the same.
	 */
	public void setIsLeftCustomWidgetAvailable(boolean leftCustomWidgetAvailable) {
		if (leftCustomWidgetInfo == null) {
			getLeftCustomWidgetInfo();
		}
		if (leftCustomWidgetInfo != null) {
			leftCustomWidgetInfo.isVisible = leftCustomWidgetAvailable;
			mInternalDB.setLeftCustomInternalWidgetVisible(leftCustomWidgetInfo.isVisible); 
		}
	}
	
	/**
	 * Same as the left-side setter but for rows whose custom flag is positive.
	 */
	public void setIsRightCustomWidgetAvailble(boolean rightCustomWidgetAvailble) {
		if (rightCustomWidgetInfo == null) {
			getRightCustomWidgetInfo();
		}
		if (rightCustomWidgetInfo != null) {
			rightCustomWidgetInfo.isVisible = rightCustomWidgetAvailble;
			mInternalDB.setRightCustomInternalWidgetVisible(rightCustomWidgetInfo.isVisible); 
		}
	}
	
	public boolean getIsRightCustomWidgetAvailable() {
		if (rightCustomWidgetInfo == null) {
			getRightCustomWidgetInfo();
		}
		if (rightCustomWidgetInfo == null) return false;
		return rightCustomWidgetInfo.isVisible;
	}
	
	/**
	 * Lazy load: the first call runs the query, and later calls return the cached result even when
	 * that result was null.
	 */
	public BingoWidgetInfo getLeftCustomWidgetInfo() {
		if (leftCustomWidgetInfo == null && firstInitLeftCustomWidgetInfo) {
			firstInitLeftCustomWidgetInfo = false;
			leftCustomWidgetInfo = mInternalDB.getLeftCustomWidget();
		} 
		return leftCustomWidgetInfo; 
	}
	
	public BingoWidgetInfo getRightCustomWidgetInfo() {
		if (rightCustomWidgetInfo == null && firstInitRightCustomWidgetInfo) {
			firstInitRightCustomWidgetInfo = false;
			rightCustomWidgetInfo = mInternalDB.getRightCustomWidget();
		}
		return rightCustomWidgetInfo;
	}
	
	/**
	 * Null when no left custom widget exists; hasAirNewsWidget relies on this.
	 */
	public String getLeftCustomWidgetLayoutName(){
		BingoWidgetInfo info = getLeftCustomWidgetInfo();
		return info != null ? info.layoutName : null;
	}
	
	public String getRightCustomWidgetLayouName(){
		BingoWidgetInfo info = getRightCustomWidgetInfo();
		return info != null ? info.layoutName : null;
	}
	
	
	
	/**
	 * Rebuilds the external set from scratch: packages whose properties cannot be read or whose
	 * spans are not integers give null info and are skipped, so the logged count can be lower than
	 * the number of matching packages.
	 */
	public synchronized void loadExternalWidget(Context context) {
		List<PackageInfo> paks = getAllWidgetApps(context);
		mExternalWidgetSet.clear();
		BingoWidgetInfo bingoWidgetInfo;
		for (PackageInfo pak : paks) {
			bingoWidgetInfo = getWidgetApkInfo(context, pak.packageName);
			if (bingoWidgetInfo != null) {
				mExternalWidgetSet.add(bingoWidgetInfo);
			}
		}
		
		Log.i("widgetdev", "external bingo widget loaded count:"+mExternalWidgetSet.size());
	}
	
	private void initWidgetsManagerArrays(Context context) {
		mWidgetPackageNames = context.getResources().getStringArray(
				R.array.widgets_mgr_packagename);// 每添加一个组件，都需要在这里添加
		mWidgetThumbNamesDir = context.getResources().getStringArray(
				R.array.widgets_mgr_thumbname_dir);
		mWidgetConfigDir = context.getResources().getStringArray(
				R.array.widgets_mgr_config_dir);
	}

	/**
	 * The view-to-class map lets a caller look up which loaded widget class owns a given view.
	 */
	public void addCallbackView(View v, Class<?> c) {
		this.callbackViews.put(v, c);
	}
	
	public void removeCallbackView(View v) {
		this.callbackViews.remove(v);
	}
	
	/**
	 * Empties the whole map; neither argument is consulted.
	 */
	public void clearCallbackView(View v, Class<?> c) {
		this.callbackViews.clear();
	}

	public Class<?> getCallbackClaz(View view) {
		return this.callbackViews.get(view);
	}

	public boolean containsCallbackView(View view) {
		return this.callbackViews.containsKey(view);
	}

	/**
	 * Lazily creates the single instance from the launcher application context, so the internal
	 * database file and resource arrays are tied to that context.
	 */
	public static WidgetsManager getInstance() {
		if (sInstance == null) {
			sInstance = new WidgetsManager(
					LauncherApplication.getLauncherAppContext());
		}
		return sInstance;
	}

	public String[] getWidgetPackageNames() {
		return mWidgetPackageNames;
	}

	/**
	 * Returns null for a null context, and also whenever class loading or construction fails
	 * inside getPackageClassInstance.
	 */
	public ExternWidgetView getPackageView(Context ctx, String strPackageName) {
		if (ctx == null) {
			return null;
		}
		return this.getPackageClassInstance(ctx, strPackageName);
	}

	/**
	 * Builds an external widget description from the package's properties file. A missing span or
	 * an unparsable span makes Integer.parseInt throw, and the catch turns that into null. The
	 * widget starts at cell (0,0) with container -1, and its title is resolved from the package's
	 * own resources.
	 */
	public BingoWidgetInfo getWidgetApkInfo(Context context,
			String packageName) {
		BingoWidgetInfo widgetInfo = null;
		if (context == null) {
			return null;
		}
		Properties prop = this.getProperties(context, packageName);
		if (prop != null) {
			try {
				String className = prop
						.getProperty(WidgetsManager.WIDGET_CLASSNAME);
				String widgetPackageName = prop
						.getProperty(WidgetsManager.WIDGET_PACKAGENAME);
				int spanx = Integer.parseInt(prop
						.getProperty(WidgetsManager.WIDGET_SPANX));
				int spany = Integer.parseInt(prop
						.getProperty(WidgetsManager.WIDGET_SPANY));
				String thumbnail = prop
						.getProperty(WidgetsManager.WIDGET_THUMBNAME);
				String  isSingleWidget = prop.getProperty(WIDGET_isSingleWidget);				
				
				int xPos = 0;
				int yPos = 0;
				
				widgetInfo = new BingoWidgetInfo();
				widgetInfo.setComponent(new ComponentName(widgetPackageName, className));
				widgetInfo.setSpanX(spanx);
				widgetInfo.setSpanY(spany);
				widgetInfo.title = widgetInfo.widgetName = getWidgetTitle(context, packageName);
				widgetInfo.setThumbName(thumbnail);
				widgetInfo.setCellX(xPos);
				widgetInfo.setCellY(yPos);
				widgetInfo.setContainer(-1);
				
				widgetInfo.isExternal = true;
				// isSingleWidget keeps its default unless the property is present; any value other
				// than "true" (case-insensitive) parses to false.
				if(isSingleWidget != null){
					widgetInfo.isSingleWidget = Boolean.parseBoolean(isSingleWidget);
				}
				
			} catch (Exception e) {
				widgetInfo = null;
			}
		}
		return widgetInfo;
	}
	
	/**
	 * The property holds a string resource name, not an id: getIdentifier turns it into an id in
	 * the widget package, and getString reads it with that package's resources. Any failure along
	 * this path, including a missing package or property, returns null.
	 */
	public String getWidgetTitle(Context context, String packageName) {
		String result = null;
		if (context != null) {
			try {
				Context widgetContext = WidgetsManager.createContext(context, packageName);
				String widgetTitle = getProperties(widgetContext, packageName).getProperty(WidgetsManager.WIDGET_TITLE_ID);
				int id = widgetContext.getResources().getIdentifier(widgetTitle, "string", packageName);
				result = widgetContext.getResources().getString(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the raw resource name from the properties file without resolving it, or null on any
	 * failure.
	 */
	public String getWidgetTitleId(Context context, String packageName) {
		String result = null;
		if (context != null) {
			try {
				Context widgetContext = WidgetsManager.createContext(context, packageName);
				String widgetTitle = getProperties(widgetContext, packageName).getProperty(WidgetsManager.WIDGET_TITLE_ID);
				result = widgetTitle;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Maps a package name to its config file name by replacing every dot with an underscore, for
	 * example "a.b.c" gives "a_b_c.properties".
	 */
	public static String getConfigPropertiesName(String packageName) {
		return packageName.replace(".", "_") + ".properties";
	}
	
	/**
	 * Reads the class name from the target package's own assets, then hands off to the
	 * three-argument overload, which performs the signature check.
	 */
	private Class<?> getPackageClass(Context context, String packageName) {
		if (context == null) {
			return null;
		}
		Context packageContext = WidgetsManager.createContext(context, packageName);
		String className = getClassName(packageName, packageContext.getAssets());
		return getPackageClass(context, packageName, className);
	}
	
	private Class<?> getPackageClass(Context context, String packageName, String className) {
		Class<?> cls = null;
		if (context != null) {
			try {
				// Code is only loaded from packages signed with the same certificate as this
				// launcher; any other package yields null before its APK is touched.
				if (context.getPackageManager().checkSignatures(context.getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
					return null;
				}
				String sourceDir = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES).sourceDir;
				// Loading from the package's sourceDir with the system class loader as parent lets
				// the widget class resolve framework classes, but not the launcher's own classes.
				PathClassLoader myClassLoader = new PathClassLoader(sourceDir, ClassLoader.getSystemClassLoader());
				// The true argument runs the class's static initialisers as it loads.
				cls = Class.forName(className, true, myClassLoader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cls;
	}

	/**
	 * Looks up a public method by name and parameter types and calls it on the instance (null for
	 * static methods). Reflection failures are printed and give null, which cannot be told apart
	 * from a method that returns null.
	 */
	public Object invokeMethod(final Class<?> classz,
			final Object instance, final String methodName,
			final Class<?>[] params, final Object[] reflectParams) {
		Object clazz = null;
		try {
			final Method localMethod = classz.getMethod(methodName, params);
			clazz = localMethod.invoke(instance, reflectParams);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return clazz;
	}

	/**
	 * Instantiates a class visible to this app's own class loader through its public (Context)
	 * constructor; any failure gives null.
	 */
	public  Object getClassInstance(String classStr, Context ctx) {
		Object obj = null;
		if (ctx == null) {
			return null;
		}
		try {
			final Class<?> classz = Class.forName(classStr);
			final Constructor<?> localConstructor = classz
					.getConstructor(new Class<?>[] { Context.class });
			obj = localConstructor.newInstance(new Object[] { ctx });
		} catch (final Exception e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	/**
	 * The view is constructed with the widget package's context rather than the caller's, so the
	 * widget's own resources resolve. If getPackageClass returns null, getConstructor throws, and
	 * the catch turns that into a null result.
	 */
	public ExternWidgetView getPackageClassInstance(Context ctx,
			String packageName) {
		if (ctx == null) {
			return null;
		}
		Object obj = null;
		ExternWidgetView tmp = null;
		try {
			tmp = new ExternWidgetView();
			final Class<?> classz =  this.getPackageClass(ctx, packageName);
			Context packageContext = WidgetsManager.createContext(ctx, packageName);
			final Constructor<?> localConstructor = classz
					.getConstructor(new Class<?>[] { Context.class });
			obj = localConstructor.newInstance(new Object[] { packageContext });
			tmp.claz = classz;
			tmp.view = (View) obj;
		} catch (final Exception e) {
			e.printStackTrace();
			tmp = null;
		}
		return tmp;
	}
	
	/**
	 * Tries each thumbnail directory in order and returns the first image that decodes. Errors in
	 * one directory, such as a missing file or missing properties, are swallowed so the next
	 * directory is tried; null if none yields a bitmap.
	 */
	public Bitmap getThumbBitmap(Context context, String packageName) {
		Bitmap localBitmap = null;
		if (context == null) {
			return null;
		}
		for (int i = 0; i < mWidgetThumbNamesDir.length; i++) {
			try {
				AssetManager am = createAssetManager(context, packageName);
				String thumbName = getProperties(am, packageName).getProperty(WidgetsManager.WIDGET_THUMBNAME);
				String thumbpath = mWidgetThumbNamesDir[i] + thumbName;
				thumbpath = thumbpath.trim();
				// AssetManager.open takes paths relative to the assets root, so a leading
				// separator is dropped; for example "/thumbs/" plus "clock.png" becomes
				// "thumbs/clock.png".
				thumbpath = thumbpath.startsWith(File.separator) ? thumbpath
						.subSequence(1, thumbpath.length()).toString()
						: thumbpath;
				localBitmap = inputStream2Bitmap(am.open(thumbpath));
				if (localBitmap != null) {
					break;
				}
			} catch (Exception e) {
			}
		}
		return localBitmap;
	}

	public String getThumbName(Context context, String packageName) {
		if (context == null) {
			return null;
		}
		AssetManager am = createAssetManager(context, packageName);
		Properties prop = getProperties(am, packageName);
		String thumbName = prop.getProperty(WidgetsManager.WIDGET_THUMBNAME);
		return thumbName;
	}
	
	/**
	 * CONTEXT_IGNORE_SECURITY allows a context for another package to be created; a package that
	 * is not installed gives null rather than an exception.
	 */
	public static Context createContext(Context context, String pkgName) {
        Context pkgContext = null;
        if (context != null) {
            try {
                pkgContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }
	
	/**
	 * True exactly when a package context can be created, which serves as an installed-package
	 * check.
	 */
	public boolean isPackageExisted(Context context, String pkgName){
		Context pkgContext = WidgetsManager.createContext(context, pkgName); 
		return pkgContext != null ? true : false;
	}
	
	/**
	 * Builds a context for the named package and returns that package's assets, not the caller's.
	 */
	private static AssetManager createAssetManager(Context context,
			String packageName) {
		if (context == null) {
			return null;
		}
		Context packageContext = WidgetsManager.createContext(context, packageName);
		AssetManager am = packageContext.getAssets();
		return am;
	}

	/**
	 * Returns the first properties file that opens across the config directories. The null check
	 * after load always passes, so the first successful load ends the loop. An IOException resets
	 * prop to null and moves on to the next directory, so the result is null only when every
	 * directory fails.
	 */
	private Properties getProperties(Context context, String packageName) {
		if (context == null) {
			return null;
		}
		AssetManager am = createAssetManager(context, packageName);
		Properties prop = null;
		for (int i = 0; i < mWidgetConfigDir.length; i++) {
			prop = null;
			try {
				prop = new Properties();
				prop.load(am.open(mWidgetConfigDir[i]
						+ getConfigPropertiesName(packageName)));
				if (prop != null) {
					break;
				}
			} catch (IOException io) {
				Log.e("cc", io.toString());
				prop.clear();
				prop = null;
			}
		}
		return prop;
	}
	
	/**
	 * Same search as the Context overload, but on an already created AssetManager; getThumbBitmap
	 * and getThumbName use this form so the package context is built only once per lookup.
	 */
	private Properties getProperties(AssetManager am, String packageName) {
		Properties prop = null;
		for (int i = 0; i < mWidgetConfigDir.length; i++) {
			try {
				prop = new Properties();
				prop.load(am.open(mWidgetConfigDir[i]
						+ getConfigPropertiesName(packageName)));
				if (prop != null) {
					break;
				}
			} catch (IOException io) {
				Log.e("cc", io.toString());
				prop.clear();
				prop = null;
			}
		}
		return prop;
	}

	/**
	 * Reads the widget class name from the package's properties file; getPackageClass uses this
	 * name to load the view class.
	 */
	public String getClassName(String packageName, AssetManager am) {
		Properties prop = getProperties(am, packageName);
		String className = prop.getProperty(WidgetsManager.WIDGET_CLASSNAME);
		return className;
	}

	/**
	 * Copies the stream into dstPath + fileName, so dstPath needs its own trailing separator. Only
	 * the last directory level is created, and an existing file is deleted and recreated first.
	 */
	public void copyToPath(InputStream inputStream, String fileName,
			String dstPath) {
		int len = 0;
	    byte[] buf = null;
	    
		InputStream is = inputStream;
		BufferedInputStream input = null;
	    FileOutputStream output = null;
	    BufferedOutputStream bos = null;
	    if (is != null) {
	      File dstPathDir = new File(dstPath);
	      if (!dstPathDir.exists()) {
	        dstPathDir.mkdir();
	      }
	      try {
			File dstFile = new File(dstPath + fileName);
			if (!dstFile.exists()) {
			  dstFile.createNewFile();
			} else {
			  dstFile.delete();
			  dstFile.createNewFile();
			}
			output = new FileOutputStream(dstFile);
			

			len = is.available();
			// available() only sizes the buffer; a value of 0 falls back to 1024 bytes, and the
			// loop still reads until end of stream.
			buf = new byte[len > 0 ? len : 1024];
			input = new BufferedInputStream(is);
			bos = new BufferedOutputStream(output);

			
			while ((len = input.read(buf)) != -1) {
			  bos.write(buf, 0, len);
			  bos.flush();
			}
		  } catch (IOException exc) {
			exc.printStackTrace();
		  } finally { 
			// 添加finally来在copy完后关闭掉流
			try {
			  if (input != null) {
				input.close();
			  }
			  if (output != null) {
				output.close();
			  }
			  if (bos != null) {
				bos.close();
			  }
			} catch (IOException o) {
			  o.printStackTrace();
			}

		  }
	    }
	}
	
	/**
	 * Matches installed packages by prefix against every configured prefix. A package matching
	 * several prefixes is added once per match, and the order follows the prefix array first.
	 */
	public List<PackageInfo> getAllWidgetApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);
		for (int j = 0; j < this.mWidgetPackageNames.length; j++) {
			String packageName = mWidgetPackageNames[j];
			for (int i = 0; i < paklist.size(); i++) {
				PackageInfo pak = paklist.get(i);
				if (pak.applicationInfo.packageName.startsWith(packageName)) {
					apps.add(pak);
				}
			}
		}
		return apps;
	}
	
	/**
	 * True when either cached custom widget uses the "widget_airnews" layout, loading the cache on
	 * first use.
	 */
	public boolean hasAirNewsWidget(){
		
		String leftWidgetLayoutName = this.getLeftCustomWidgetLayoutName();
		String rightWidgetLayoutName = this.getRightCustomWidgetLayouName();
		
		return (leftWidgetLayoutName != null && 
				leftWidgetLayoutName.equals("widget_airnews"))
				|| (rightWidgetLayoutName != null && 
				rightWidgetLayoutName.equals("widget_airnews"));
	}
	
	/**
	 * Calls hasAirNewsWidget first, which fills the cached fields through their getters; the
	 * checks after it read those fields directly and also require the matching side to be visible.
	 */
	public boolean isAirNewsWidgetAvailable(){
		return this.hasAirNewsWidget() &&
				((this.leftCustomWidgetInfo != null
				&& this.leftCustomWidgetInfo.layoutName.equals("widget_airnews")
				&& this.leftCustomWidgetInfo.isVisible)
				|| 
				(this.rightCustomWidgetInfo != null
				&& this.rightCustomWidgetInfo.layoutName.equals("widget_airnews")
				&& this.rightCustomWidgetInfo.isVisible));
	}
	
	/**
	 * Only internal widgets qualify, and only when "3d" appears in the layout name or the widget
	 * name.
	 */
	public static boolean is3DWidget(BingoWidgetInfo wInfo) {
		 return (!wInfo.isExternal && (wInfo.layoutName.contains("3d")||wInfo.widgetName.contains("3d")))?true:false;
	 }

	/**
	 * Pairs a loaded widget view with the class it was created from, as returned by
	 * getPackageClassInstance.
	 */
	public class ExternWidgetView {
		public Class<?> claz;
		public View view;

		public void doClean() {
			this.view = null;
			this.claz = null;
		}
	}

	/**
	 * Returns null when the stream cannot be decoded as an image, which lets getThumbBitmap move
	 * on to the next directory.
	 */
	public Bitmap inputStream2Bitmap(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}  
	
	/**
	 * Table of internal items keyed by (layout_name, thumb_name). The custom_flag column marks the
	 * left custom widget with -1 and the right one with 1; rows read as flag 0 are ordinary items,
	 * and mode tells widget rows from shortcut rows.
	 */
	private static class InternalWidgetDB extends SQLiteOpenHelper {
		
		private static final int MODE_WIDGET = 0;
		private static final int MODE_SHORTCUT = 1;
		
		private static final String DB_NAME = "internal_widget.db";
		
	    private static final int VERSION = 3;
	    
	    private static final String TABLE_NAME = "internal_widget";
	    
	    Context mContext;
	    
	    final static String COLUMN_LAYOUT = "layout_name";
	    final static String COLUMN_THUMB = "thumb_name";
	    final static String COLUMN_TITLE = "widget_name";
	    final static String COLUMN_SPAN_X = "span_x";
	    final static String COLUMN_SPAN_Y = "span_y";
	    final static String COLUMN_CUSTOM_FLAG = "custom_flag";
	    final static String COLUMN_OTHER = "other";//其它辅助信息
	    final static String COLUMN_MODE = "mode";//具体请看MODE_*
	    final static String COLUMN_IS_VISIBLE = "isVisible";//是否可显示
		
		private InternalWidgetDB(Context context) {
			// The database file sits in the app cache directory, so the system may clear it and
			// onCreate will rebuild an empty table.
			super(context, new File(context.getCacheDir(), DB_NAME)
			.getPath(), null, VERSION);
			this.mContext = context;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS internal_widget"
					+ " (layout_name TEXT NOT NULL, thumb_name TEXT, widget_name TEXT, "
					+ "custom_flag INTEGER, span_x INTEGER, span_y INTEGER, other TEXT, mode INTEGER DEFAULT 0," +
							"isVisible INTEGER NOT NULL DEFAULT 1," +
					"PRIMARY KEY (layout_name, thumb_name) );");
            
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				db.execSQL("DELETE FROM internal_widget");
			}
		}
		
		public void addInternalWidget(BingoWidgetInfo widgetInfo) {
			if (widgetInfo.isExternal) {
				throw new RuntimeException("Invalid widget info:" + widgetInfo);
			}
			addInternalWidget(null, widgetInfo);
		}

		/**
		 * Callers can pass in prefilled values; the install methods use this to add the custom
		 * flag. Rows added with a null cv leave custom_flag unset.
		 */
		private void addInternalWidget(ContentValues cv, BingoWidgetInfo widgetInfo) {
			if(cv==null){
				cv = new ContentValues();	
			}
			cv.put(COLUMN_LAYOUT, widgetInfo.layoutName);
			cv.put(COLUMN_THUMB, widgetInfo.thumbName);
			cv.put(COLUMN_TITLE, widgetInfo.widgetName);
			cv.put(COLUMN_SPAN_X, widgetInfo.spanX);
			cv.put(COLUMN_SPAN_Y, widgetInfo.spanY);
			cv.put(COLUMN_MODE, MODE_WIDGET);
			cv.put(COLUMN_IS_VISIBLE, widgetInfo.isVisible ? 1 : 0);
			getWritableDatabase().insert(TABLE_NAME, null, cv);
		}
		
		/**
		 * The title string fills both layout_name and widget_name; the icon name goes into
		 * thumb_name, and the pair serves as the primary key. Extra shortcut data goes in the
		 * other column.
		 */
		public void addInternalShortcut(ContentValues cv, BingoItemInfo shortcut){
			if(cv==null){
				cv = new ContentValues();	
			}
			cv.put(COLUMN_LAYOUT, shortcut.title.toString());
			cv.put(COLUMN_THUMB, shortcut.iconName);
			cv.put(COLUMN_TITLE, shortcut.title.toString());
			cv.put(COLUMN_SPAN_X, 1);
			cv.put(COLUMN_SPAN_Y, 1);
			cv.put(COLUMN_OTHER, shortcut.getOtherInfo());
			cv.put(COLUMN_MODE, MODE_SHORTCUT);
			getWritableDatabase().insert(TABLE_NAME, null, cv);
		}
		
		private void  setLeftCustomInternalWidgetVisible(boolean isLeftWidgetShowSwitch) {
			ContentValues cv = new ContentValues();
			// A boolean in ContentValues is stored as 1 or 0, which matches how
			// getLeftCustomWidget reads isVisible back with "== 1".
			cv.put(COLUMN_IS_VISIBLE, isLeftWidgetShowSwitch);
			// Updates every row with a negative flag, not only the first one that
			// getLeftCustomWidget returns.
			getWritableDatabase().update(TABLE_NAME, cv,  "custom_flag<?", new String[]{"0"});
		}
		
		private void setRightCustomInternalWidgetVisible(boolean isRightWidgetShowSwitch) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_IS_VISIBLE, isRightWidgetShowSwitch);
			getWritableDatabase().update(TABLE_NAME, cv, "custom_flag>?", new String[]{"0"});
		}
		
		public void installLeftCustomInternalWidget(BingoWidgetInfo widgetInfo) {//左侧
			ContentValues cv = new ContentValues();
	          cv.put(COLUMN_CUSTOM_FLAG, -1);
			addInternalWidget(cv, widgetInfo);
		}
		
		public void installRightCustomInternalWidget(BingoWidgetInfo widgetInfo) {//右侧
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_CUSTOM_FLAG, 1);
			addInternalWidget(cv, widgetInfo);
		}
		
		/**
		 * Builds launcher items from every ordinary row, skipping rows flagged left or right.
		 * Widget rows get a component name made from the launcher context and the layout name.
		 * Shortcut rows get their icon from the assets, then from a file, then from the theme
		 * default. Any exception ends the scan and returns the items built so far.
		 */
		public ArrayList<CustomInfo> getInternalCustomInfoSet() {
			ArrayList<CustomInfo> output = new ArrayList<CustomInfo>();
			
			// 添加个cursor,来进行管理对记录的读取
			Cursor existingRecord = null;
			try {
				existingRecord = getWritableDatabase().query(TABLE_NAME, null,
                    null, null, null, null, null);
                
				if ((existingRecord != null) && existingRecord.moveToFirst()) {
					final int layoutNameIndex = existingRecord.getColumnIndex(COLUMN_LAYOUT);
					final int thumbNameIndex = existingRecord.getColumnIndex(COLUMN_THUMB);
					final int titleIndex = existingRecord.getColumnIndex(COLUMN_TITLE);
					final int spanXIndex = existingRecord.getColumnIndex(COLUMN_SPAN_X);
					final int spanYIndex = existingRecord.getColumnIndex(COLUMN_SPAN_Y);
					final int customFlagIndex = existingRecord.getColumnIndex(COLUMN_CUSTOM_FLAG);
					final int modeIndex = existingRecord.getColumnIndex(COLUMN_MODE);
					final int otherIndex = existingRecord.getColumnIndex(COLUMN_OTHER);
					final int isVisibleIndex = existingRecord.getColumnIndex(COLUMN_IS_VISIBLE);
					
					do {
						int customFlag = existingRecord.getInt(customFlagIndex);
						int mode = existingRecord.getInt(modeIndex);
						// Left (-1) and right (1) custom widgets are excluded here and served by
						// getLeftCustomWidget and getRightCustomWidget.
						if (customFlag == 0) {
							CustomInfo info = null;
							if (mode == MODE_WIDGET) {
								BingoWidgetInfo widgetInfo = new BingoWidgetInfo();
								widgetInfo.isExternal = false;
								widgetInfo.layoutName = existingRecord.getString(layoutNameIndex);
								widgetInfo.thumbName = existingRecord.getString(thumbNameIndex);
								widgetInfo.widgetName = existingRecord.getString(titleIndex);
								widgetInfo.spanX = widgetInfo.minSpanX = existingRecord.getInt(spanXIndex);
								widgetInfo.spanY = widgetInfo.minSpanY = existingRecord.getInt(spanYIndex);
								widgetInfo.isVisible = existingRecord.getInt(isVisibleIndex) == 1;
								LauncherAppState.getInstance();
					            final Context ctx = LauncherAppState.getContext();
					            final String layoutName = widgetInfo.layoutName;
								widgetInfo.componentName = new ComponentName(ctx, layoutName);
								info = widgetInfo;
							} else if (mode == MODE_SHORTCUT) {
								BingoItemInfo item = new BingoItemInfo();
								item.iconName = existingRecord.getString(thumbNameIndex);
								item.setOtherInfo(existingRecord.getString(otherIndex));
								item.title = existingRecord.getString(titleIndex);
								LauncherAppState.getInstance();
					            final Context ctx = LauncherAppState.getContext();
					            final String clsName = item.iconName;
								item.component = new ComponentName(ctx, clsName);
								Bitmap icon = null;
								// Asset icons are tried first. A null result, or a name that is
								// not an asset icon, falls through to loading the name as a file.
								if (BingoItemInfo.isAssetIcon(item.iconName)) {
									icon = AssetsUtil.getImageFromAssetsFile(mContext, item.iconName);
								}
								if (icon == null) {
									icon = AssetsUtil.getImageFromFile(mContext, item.iconName);
								}
								ThemeManager thm = ThemeManager.get();
								// With no icon found, the theme default is used; otherwise the
								// icon is reshaped by the theme when one is available, or by the
								// generic launcher helper when not.
								if (icon == null) {
									icon = thm.getDefaultIconBitmap();
								} else {
									if (thm != null && thm.isThemeAvailable()) {
										icon = thm.createIconBitmap(icon, item.component);
									} else {
										icon = Utilities.createIconBitmap(icon, mContext);
									}
								}
								item.iconBitmap = icon;
								info = item;
							}
							if (info != null) {
								output.add(info);
							}
						}
					} while (existingRecord.moveToNext());
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				if (existingRecord != null) {
					existingRecord.close();
				}
			}
			return output;
		}
		
		/**
		 * Returns only the first row with a negative flag; unlike getInternalCustomInfoSet, it
		 * does not set a component name. Null when no such row exists or the query fails.
		 */
		public BingoWidgetInfo getLeftCustomWidget() {
			Cursor existingRecord = null;
			try {
				existingRecord = getWritableDatabase().query(TABLE_NAME, null,
						"custom_flag<?", new String []{"0"}, null, null, null);
				if ((existingRecord != null) && existingRecord.moveToFirst()) {
					final int layoutNameIndex = existingRecord.getColumnIndex(COLUMN_LAYOUT);
					final int thumbNameIndex = existingRecord.getColumnIndex(COLUMN_THUMB);
					final int titleIndex = existingRecord.getColumnIndex(COLUMN_TITLE);
					final int spanXIndex = existingRecord.getColumnIndex(COLUMN_SPAN_X);
					final int spanYIndex = existingRecord.getColumnIndex(COLUMN_SPAN_Y);
					final int isVisibleIndex = existingRecord.getColumnIndex(COLUMN_IS_VISIBLE);
					BingoWidgetInfo info = new BingoWidgetInfo();
					info.isExternal = false;
					info.layoutName = existingRecord.getString(layoutNameIndex);
					info.thumbName = existingRecord.getString(thumbNameIndex);
					info.widgetName = existingRecord.getString(titleIndex);
					info.spanX = info.minSpanX = existingRecord.getInt(spanXIndex);
					info.spanY = info.minSpanY = existingRecord.getInt(spanYIndex);
					info.isVisible = existingRecord.getInt(isVisibleIndex) == 1;
					return info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (existingRecord != null) {
					existingRecord.close();
				}
			}
			return null;
		}
		
		/**
		 * The right-side counterpart: first row with a positive flag, no component name, and null
		 * when none exists.
		 */
		public BingoWidgetInfo getRightCustomWidget() {
			Cursor existingRecord = null;
			try {
				existingRecord = getWritableDatabase().query(TABLE_NAME, null,
						"custom_flag>?", new String []{"0"}, null, null, null);
				if ((existingRecord != null) && existingRecord.moveToFirst()) {
					final int layoutNameIndex = existingRecord.getColumnIndex(COLUMN_LAYOUT);
					final int thumbNameIndex = existingRecord.getColumnIndex(COLUMN_THUMB);
					final int titleIndex = existingRecord.getColumnIndex(COLUMN_TITLE);
					final int spanXIndex = existingRecord.getColumnIndex(COLUMN_SPAN_X);
					final int spanYIndex = existingRecord.getColumnIndex(COLUMN_SPAN_Y);
					final int isVisibleIndex = existingRecord.getColumnIndex(COLUMN_IS_VISIBLE);
					
					BingoWidgetInfo info = new BingoWidgetInfo();
					info.isExternal = false;
					info.layoutName = existingRecord.getString(layoutNameIndex);
					info.thumbName = existingRecord.getString(thumbNameIndex);
					info.widgetName = existingRecord.getString(titleIndex);
					info.spanX = info.minSpanX = existingRecord.getInt(spanXIndex);
					info.spanY = info.minSpanY = existingRecord.getInt(spanYIndex);
					info.isVisible = existingRecord.getInt(isVisibleIndex) == 1;
					return info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (existingRecord != null) {
					existingRecord.close();
				}
			}
			return null;
		}
		
	}
}
