/*
 * Builds theme-styled launcher icons from pictures in a theme package file kept in the app's files
 * directory. setThemeModelAndInit opens that package through reflection and a Resources object,
 * and picks a mask layout for the screen size. On a first load it scales the package's
 * backgrounds, foregrounds and masks and writes them to subfolders of the files directory;
 * otherwise checkAndLoadBitmap reads them back from those folders later. createIconBitmap then
 * returns the theme's own picture for a mapped component, or composes one from a background, the
 * scaled, rotated and masked app icon, and a foreground. The composing steps read the lists, the
 * single mask and foreground, and the mask layout as shared state, so a theme model must be set
 * before any icon is built, and recycleBitmap releases these pictures.
 */
package com.valnerel.launcher3.theme;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valnerel.launcher3.LauncherAppState;
import com.valnerel.launcher3.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds themed application icons from the current theme package.
 */
public class IconCache {
    /**
     * Target icon size in pixels, set from Utilities.getIconSize() in the constructor. Every
     * scaled theme picture, and every composed icon that has no background, gets this size.
     */
    private int mIconWidth = -1;
    private int mIconHeight = -1;
    private ThemeModel mThemeModel;
    /**
     * Mask layout chosen by initIconMaskInfo: offsets x, y, end_x and end_y, rotations degX and
     * degY, and the mask picture name. The compose methods read it without a null check.
     */
    private ThemeModel.IconMask mIconMaskInfo = null;
    /**
     * Picture reader over the theme package. It stays null when the theme file does not exist, and
     * then the init helpers load nothing from the package.
     */
    private ThemePackageRes mresProxy = null;
    /**
     * Row values (package, class, icon name, bound flag) built when isbind first marks a component
     * as bound.
     */
    private ContentValues updateValues = null;
    /**
     * Resources built over the theme file's assets. mPackage holds the package name parsed from
     * the same file, and both are handed to ThemePackageRes.
     */
    public Resources mRes = null;
    public String mPackage = null;

    /**
     * Result of getDefaultIconBitmap, built once and kept until clearDefaultIconBitmap or
     * recycleBitmap drops it.
     */
    private Bitmap mDefaultBitmap;

    /**
     * Pairs a scaled picture with its resource name. The name also becomes the file name when the
     * picture is written to disk.
     */
    public static class ThemeBitmap {
        /**
         * Scaled picture; may be null when the package lacked it or after recycling.
         */
        Bitmap icon = null;
        /**
         * Resource name, or the fixed ICON_ICONMASK / ICON_ICONFG name for pictures read back from
         * the IconOther folder.
         */
        String name = null;
    }

    /**
     * Before any theme lookup, createIconBitmap rewrites a component under either NEW_ package
     * name to the matching OLD_ name and keeps its class name.
     */
    private static final String OLD_UISTORE_PACKAGE_NAME = "com.valnerel.uistore";
    private static final String NEW_UISTORE_PACKAGE_NAME = "com.android.bguistore";
    private static final String OLD_LAUNCHER_PACKAGE_NAME = "com.valnerel.launcher";
    private static final String NEW_LAUNCHER_PACKAGE_NAME = "com.airui.launcher";
    /**
     * Used as both package and class name of the component for the default icon and of the
     * component that decorate methods build when given null. All of these therefore hash to the
     * same background, mask and foreground.
     */
    private static final String DEFAULT_STRING = "defaultPackagename";
    /**
     * Per-component choices. getIconBg, getIconFg(String) and getIconMask(String) index these by a
     * hash of package plus class name.
     */
    private ArrayList<ThemeBitmap> mIconBgList = new ArrayList<ThemeBitmap>();
    private ArrayList<ThemeBitmap> mIconFgList = new ArrayList<ThemeBitmap>();
    private ArrayList<ThemeBitmap> mIconMaskList = new ArrayList<ThemeBitmap>();
    /**
     * Single mask and foreground that apply to every icon. initIconFgsAndMasks keeps each one only
     * when its list is empty and nulls it otherwise, so the no-argument getters prefer them over
     * the lists.
     */
    private ThemeBitmap mIconMask = new ThemeBitmap();
    private ThemeBitmap mIconFg = new ThemeBitmap();
    /**
     * Subfolder names under the files directory. IconOther holds only the single mask and
     * foreground, stored under the ICON_ICONMASK and ICON_ICONFG names.
     */
    private static final String ICON_MASK_PATH = "IconMask";
    private static final String ICON_FG_PATH = "IconFg";
    private static final String ICON_BG_PATH = "IconBg";
    private static final String ICON_OTHER_PATH = "IconOther";
    private static final String ICON_ICONMASK = "mIconMask";
    private static final String ICON_ICONFG = "mIconFg";

    /**
     * Set by isbind when it marks a component, cleared in createIconBitmap.
     */
    private boolean isNeedUpdate = false;
    /**
     * Set when init skips reading the package; checkAndLoadBitmap consumes it once.
     */
    private boolean isNeedLoadFromFile = false;

    private Context mContext;
    /**
     * Maps a component to an asset file name under EXTERNAL_ICON_DIR. It is only consulted for
     * new-version themes, and is null until setExternalAppIcons is called.
     */
    private HashMap<ComponentName, String> mExternalAppIcons;

    private static final String EXTERNAL_ICON_DIR = "theme/theme_external_icon";
    private static final String EXTERNAL_ICON_TYPE = ".png";
    /**
     * Fraction of width and height inset from each edge for the four pixels sampled by
     * isBackgroundExisted.
     */
    private static final float sExternalAppIconOffset = 0.1f;
    private static final float sExternalAppIconVOffset = 0.0f;

    /**
     * Only records the context and the icon size; no theme is read until setThemeModelAndInit.
     */
    public IconCache(Context context) {
        mContext = context;
        LauncherAppState app = LauncherAppState.getInstance();
        app.getDynamicGrid().getDeviceProfile();
        mIconWidth = mIconHeight = Utilities.getIconSize();

    }

    /**
     * Returns false only when the theme file exists but cannot be parsed or opened. A missing file
     * still returns true, with mresProxy left as it was. With isFirstLoad false, nothing is read
     * here, and the pictures come from disk on the next checkAndLoadBitmap.
     */
    boolean setThemeModelAndInit(ThemeModel themeModel, boolean isFirstLoad) {
        String default_theme = mContext.getFilesDir() + "/launcher.theme";
        mThemeModel = themeModel;
        if (!initThemePackageRes(default_theme)) {
            return false;
        }
        // Must run before initIconFgsAndMasks, which takes the single mask's name from
        // mIconMaskInfo when the mask list is empty.
        initIconMaskInfo();
        if (isFirstLoad) {
            initIconFgsAndMasks();
            initIconBg();
            // Runs after both loads so that the folders hold the complete set for the current
            // theme.
            copyIconFgsAndMasksToFile();
        } else {
            isNeedLoadFromFile = true;
        }
        return true;
    }

    /**
     * List entries are recycled only when mutable and not yet recycled, and the lists are emptied
     * either way. The single foreground and mask are recycled and nulled only under that same
     * test; otherwise they are kept. The cached default icon is dropped so the next call rebuilds
     * it from the new pictures.
     */
    void recycleBitmap() {
        recycleThemeBitmapArrayList(mIconBgList);
        recycleThemeBitmapArrayList(mIconFgList);
        recycleThemeBitmapArrayList(mIconMaskList);
        if (mIconFg != null && mIconFg.icon != null) {
            if (mIconFg.icon.isMutable() && !mIconFg.icon.isRecycled()) {
                mIconFg.icon.recycle();
                mIconFg.icon = null;
            }
        }
        if (mIconMask != null && mIconMask.icon != null) {
            if (mIconMask.icon.isMutable() && !mIconMask.icon.isRecycled()) {
                mIconMask.icon.recycle();
                mIconMask.icon = null;
            }
        }
        clearDefaultIconBitmap();
    }

    /**
     * An empty list is left untouched; otherwise every entry is dropped after the recycle attempt.
     */
    private void recycleThemeBitmapArrayList(ArrayList<ThemeBitmap> themeBitmapList) {
        if (themeBitmapList.size() > 0) {
            for (ThemeBitmap themeBitmap : themeBitmapList) {
                if (themeBitmap.icon != null) {
                    if (themeBitmap.icon.isMutable() && !themeBitmap.icon.isRecycled()) {
                        themeBitmap.icon.recycle();
                        themeBitmap.icon = null;
                    }
                }
            }
            themeBitmapList.clear();
        }
    }

    /**
     * Scales each background named by the model to icon size. Names for which the package has no
     * picture are skipped, so the list can be shorter than the model's.
     */
    private void initIconBg() {
        if (mThemeModel != null && mresProxy != null) {
            for (String name : mThemeModel.iconBackgrounds) {
                Bitmap bmp = mresProxy.getBitmap(name);
                if (bmp != null) {
                    ThemeBitmap themeBitmap = new ThemeBitmap();
                    themeBitmap.icon = getScaleIconBitmap(bmp);
                    themeBitmap.name = name;
                    mIconBgList.add(themeBitmap);
                }
            }
        }
    }

    /**
     * Loads foreground and mask lists the same way as backgrounds, then settles whether a single
     * foreground and a single mask are used instead.
     */
    private void initIconFgsAndMasks() {
        if (mThemeModel != null && mresProxy != null) {
            for (String name : mThemeModel.iconFgs) {
                Bitmap bmp = mresProxy.getBitmap(name);
                if (bmp != null) {
                    ThemeBitmap themeBitmap = new ThemeBitmap();
                    themeBitmap.icon = getScaleIconBitmap(bmp);
                    themeBitmap.name = name;
                    mIconFgList.add(themeBitmap);
                }
            }
            for (String name : mThemeModel.iconMaskList) {
                Bitmap bmp = mresProxy.getBitmap(name);
                if (bmp != null) {
                    ThemeBitmap themeBitmap = new ThemeBitmap();
                    themeBitmap.icon = getScaleIconBitmap(bmp);
                    themeBitmap.name = name;
                    mIconMaskList.add(themeBitmap);
                }
            }
            // With no per-component foregrounds, the model's single foreground is scaled and kept;
            // otherwise the single one is set to null so that getIconFg() yields null and the list
            // is used.
            if (mIconFgList == null || mIconFgList.size() == 0) {
                if (mIconFg == null) {
                    mIconFg = new ThemeBitmap();
                }
                mIconFg.name = mThemeModel.iconFg;
                mIconFg.icon = getScaleIconBitmap(mresProxy.getBitmap(mThemeModel.iconFg));
            } else {
                mIconFg = null;
            }
            // Same rule for the mask, taking its picture name from the screen's mask layout.
            if (mIconMaskList == null || mIconMaskList.size() == 0) {
                if (mIconMask == null) {
                    mIconMask = new ThemeBitmap();
                }
                mIconMask.name = mIconMaskInfo.mask;
                mIconMask.icon = getScaleIconBitmap(mresProxy.getBitmap(mIconMaskInfo.mask));
            } else {
                mIconMask = null;
            }
        }
    }

    /**
     * Replaces all three lists with what ThemeFileTools reads from the folders that
     * copyIconFgsAndMasksToFile wrote. Entries from IconOther are told apart by name: a name
     * containing mIconMask becomes the single mask, and one containing mIconFg becomes the single
     * foreground. When neither is found, the single fields keep their earlier values.
     */
    private void initIconFgsAndMasksFromFile() {
        String filesdir = mContext.getFilesDir() + "/";
        ThemeFileTools themeFileManager = new ThemeFileTools();
        String loadPath = filesdir + ICON_BG_PATH;
        mIconBgList = themeFileManager.loadBitmap(loadPath);
        loadPath = filesdir + ICON_FG_PATH;
        mIconFgList = themeFileManager.loadBitmap(loadPath);
        loadPath = filesdir + ICON_MASK_PATH;
        mIconMaskList = themeFileManager.loadBitmap(loadPath);
        loadPath = filesdir + ICON_OTHER_PATH;
        ArrayList<ThemeBitmap> themeBitmapList = themeFileManager.loadBitmap(loadPath);
        for (ThemeBitmap themeBitmap : themeBitmapList) {
            if (themeBitmap.icon != null && themeBitmap.name.contains(ICON_ICONMASK)) {
                mIconMask = themeBitmap;
            } else if (themeBitmap.icon != null && themeBitmap.name.contains(ICON_ICONFG)) {
                mIconFg = themeBitmap;
            }
        }
    }

    private void copyIconFgsAndMasksToFile() {
        String filesdir = mContext.getFilesDir() + "/";
        ThemeFileTools themeFileManager = new ThemeFileTools();
        String savePath = null;
        // The last theme's pictures are not kept beside this one's.
        for (String path : new String[] {ICON_BG_PATH, ICON_FG_PATH, ICON_MASK_PATH, ICON_OTHER_PATH}) {
            // listFiles returns null for a folder that does not exist yet, which the loop
            // condition allows for.
            File[] files = new File(filesdir + path).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // Each picture is saved under its resource name, and entries without a bitmap are skipped.
        if (mIconBgList != null && mIconBgList.size() > 0) {
            savePath = filesdir + ICON_BG_PATH;
            for (ThemeBitmap themeBitmap : mIconBgList) {
                if (themeBitmap.icon != null) {
                    themeFileManager.saveBitmap(savePath, themeBitmap.name, themeBitmap.icon);
                }
            }
        }
        if (mIconFgList != null && mIconFgList.size() > 0) {
            savePath = filesdir + ICON_FG_PATH;
            for (ThemeBitmap themeBitmap : mIconFgList) {
                if (themeBitmap.icon != null) {
                    themeFileManager.saveBitmap(savePath, themeBitmap.name, themeBitmap.icon);
                }
            }
        }
        if (mIconMaskList != null && mIconMaskList.size() > 0) {
            savePath = filesdir + ICON_MASK_PATH;
            for (ThemeBitmap themeBitmap : mIconMaskList) {
                if (themeBitmap.icon != null) {
                    themeFileManager.saveBitmap(savePath, themeBitmap.name, themeBitmap.icon);
                }
            }
        }
        // The single mask and foreground are saved under fixed names so that
        // initIconFgsAndMasksFromFile can recognise them.
        if (mIconMask != null && mIconMask.icon != null) {
            savePath = filesdir + ICON_OTHER_PATH;
            themeFileManager.saveBitmap(savePath, ICON_ICONMASK, mIconMask.icon);
        }
        if (mIconFg != null && mIconFg.icon != null) {
            savePath = filesdir + ICON_OTHER_PATH;
            themeFileManager.saveBitmap(savePath, ICON_ICONFG, mIconFg.icon);
        }
    }

    /**
     * Creates a PackageParser for the running platform level. From API 21 the constructor takes no
     * arguments; before that it takes one String, given here as an empty string.
     */
    private static Object getParserObject(Class cls) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException {
        Object obj = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            obj = cls.getConstructor(new Class[0]).newInstance(new Object[0]);
        } else {
            obj = cls.getConstructor(new Class[] {
                String.class
            }).newInstance(new Object[] {
                ""
            });
        }
        return obj;
    }

    /**
     * Calls parsePackage with the signature for the running platform level, always with flags 0.
     * The older form also takes a null String and the display metrics of the context's resources.
     */
    private static Object getPackage(Context context, Class cls, Object mPkgParser, String sourceFile) throws Exception {
        Object obj = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Method method = cls.getMethod("parsePackage", new Class[] {
                    File.class, int.class
            });
            obj = method.invoke(mPkgParser, new Object[] {
                    new File(sourceFile), 0
            });
        } else {
            Method method = cls.getMethod("parsePackage", new Class[] {
                    File.class,
                    String.class,
                    DisplayMetrics.class,
                    int.class
            });
            obj = method.invoke(mPkgParser,
                    new Object[] {
                            new File(sourceFile), null,
                            context.getResources().getDisplayMetrics(), 0
                    });
        }
        return obj;
    }

    /**
     * Turns the theme file into mPackage, mRes and mresProxy. Any reflection, parse or resource
     * error is caught and logged, and the method returns false; an absent file returns true and
     * changes nothing.
     */
    private boolean initThemePackageRes(String theme_file) {
        File file = new File(theme_file);
        boolean result = true;
        if (file.exists()) {
            try {
                Class cls = Class.forName("android.content.pm.PackageParser");
                Object pkgparser = getParserObject(cls);
                DisplayMetrics metric = new DisplayMetrics();
                metric.setToDefaults();
                Object mPkgInfo = getPackage(mContext, cls, pkgparser, theme_file);

                // The package name is read from the hidden applicationInfo field of the parsed
                // package object.
                Class packageClass = Class.forName("android.content.pm.PackageParser$Package");
                Field field = packageClass.getDeclaredField("applicationInfo");
                field.setAccessible(true);
                ApplicationInfo info = (ApplicationInfo) field.get(mPkgInfo);
                mPackage = info.packageName;
                Resources pRes = mContext.getResources();
                // Resources are built over the theme file with the launcher's own display metrics
                // and configuration, so theme pictures are resolved for this screen's density.
                AssetManagerCompat assmgr = new AssetManagerCompat();
                assmgr.addAssetPath(theme_file);
                mRes = new Resources(assmgr.getAssetManager(), pRes.getDisplayMetrics(),
                        pRes.getConfiguration());
                mresProxy = new ThemePackageRes(mRes, mPackage);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Looks up the mask layout by screen size as height then width, for example "1920x1080" on a
     * 1080-wide portrait screen. If that size is missing, the "default" entry is used. With no
     * model set, the previous layout is kept.
     */
    private void initIconMaskInfo() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        String key = h + "x" + w;
        if (mThemeModel != null) {
            mIconMaskInfo = mThemeModel.iconMasks.get(key);
            if (mIconMaskInfo == null) {
                mIconMaskInfo = mThemeModel.iconMasks.get("default");
            }
        }
    }

    /**
     * Maps the component to its theme icon name, then to that name's info. An already bound entry
     * returns true. With modify set, an unbound entry is marked bound, its row values are built
     * and isNeedUpdate is raised, yet the call still returns false. The first call therefore
     * returns false and every later call returns true.
     */
    boolean isbind(ComponentName componentname, boolean modify) {
        String defaultIconName = mThemeModel.iconNameHashMap.get(componentname);
        ThemeModel.IconNameInfo iconNameInfo = mThemeModel.iconNameInfosHashMap.get(defaultIconName);
        if (iconNameInfo.isbind == 1) {
            return true;
        } else {
            if (modify) {
                iconNameInfo.isbind = 1;
                updateValues = new ContentValues();
                isNeedUpdate = true;
                initValues(updateValues, componentname.getPackageName(),
                        componentname.getClassName(), iconNameInfo.IconName, iconNameInfo.isbind);
            }
        }
        return false;
    }

    /**
     * Checks the bound flag without changing it.
     */
    boolean isbind(ComponentName componentname) {
        return isbind(componentname, false);
    }

    /**
     * Fills the four columns of the row that records a component's theme icon binding.
     */
    private void initValues(ContentValues values, String packagename, String classname,
            String iconname, int isbind) {
        values.put("packagename", packagename);
        values.put("classname", classname);
        values.put("iconname", iconname);
        values.put("isbind", isbind);
    }

    /**
     * Same as the three-argument form with isInTheme false.
     */
    Bitmap createIconBitmap(Bitmap icon, ComponentName componentname) {
        return createIconBitmap(icon, componentname, false);
    }

    /**
     * Produces the final icon for a component. The theme's own picture is used when the component
     * is mapped. Otherwise a new-version theme may supply a mapped asset icon. Otherwise the given
     * icon is composed with background, mask and foreground.
     */
    Bitmap createIconBitmap(Bitmap icon, ComponentName componentname, boolean isInTheme) {
        Bitmap bitmap = null;
        if (componentname.getPackageName().equals(NEW_LAUNCHER_PACKAGE_NAME)) {
            componentname = new ComponentName(OLD_LAUNCHER_PACKAGE_NAME, componentname
                    .getClassName());
        } else if (componentname.getPackageName().equals(NEW_UISTORE_PACKAGE_NAME)) {
            componentname = new ComponentName(OLD_UISTORE_PACKAGE_NAME, componentname
                    .getClassName());
        }
        // A mapped component gets the theme picture only on the call that first binds it, or
        // whenever isInTheme is true. On other calls bitmap stays null and the icon is composed
        // instead.
        if (mThemeModel.iconNameHashMap.containsKey(componentname)) {
            if (!isbind(componentname, true) || isInTheme) {
                String defaultIconName = mThemeModel.iconNameHashMap.get(componentname);
                bitmap = mresProxy.getBitmap(defaultIconName);
                if (isNeedUpdate) {
                    isNeedUpdate = false;
                }
                // Scaled to icon size. A name with no picture in the package gives null here, and
                // that case falls through to composing.
                bitmap = getScaleIconBitmap(bitmap);
            }
        }

        if (bitmap == null) {// icon bitmap not in current theme

            // needBg stays true for old-version themes, so they always get a background.
            boolean needModify = true;
            boolean needBg = true;
            if (mThemeModel.isNewThemeVersion()) {// new theme version
                mContext.getResources();
                String name = null;
                if (mExternalAppIcons != null) {
                    name = mExternalAppIcons.get(componentname);
                }
                if (name != null) {// external app icons
                    bitmap = getExternalIconBitmap(name);
                    // An asset icon that already fills its corners gets no theme background, and
                    // is scaled to the full icon size instead of the mask's inner box.
                    if (isBackgroundExisted(bitmap)) {
                        needBg = false;
                    }
                    if (bitmap != null) {
                        Bitmap iconBitmap = getIconBitmap(bitmap, needModify, componentname, needBg);
                        // Composing draws copies of the asset picture, so the decoded asset can be
                        // freed before returning.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return iconBitmap;
                    }
                }
                // add icon background
                if (isBackgroundExisted(icon)) {
                    // The same corner test is applied to the app's own icon.
                    needBg = false;
                }
            }
            // Also reached when a mapped asset failed to decode, in which case the app icon is
            // composed.
            bitmap = getIconBitmap(icon, true, componentname, needBg);
        }
        return bitmap;
    }

    /**
     * Performs the disk load that setThemeModelAndInit deferred, at most once per init.
     */
    void checkAndLoadBitmap() {
        if (isNeedLoadFromFile) {
            isNeedLoadFromFile = false;
            initIconFgsAndMasksFromFile();
        }
    }

    /**
     * Returns a new but equal component each time, so it hashes the same everywhere.
     */
    ComponentName getDefaultComponentName() {
        return new ComponentName(DEFAULT_STRING, DEFAULT_STRING);
    }

    /**
     * Builds once and caches the system default app icon, drawn at icon size and composed with the
     * default component's background, mask and foreground.
     */
    Bitmap getDefaultIconBitmap() {
        if (mDefaultBitmap == null) {
            Drawable drawble = mContext.getResources().getDrawable(
                    android.R.drawable.sym_def_app_icon);
            // not always a BitmapDrawable (adaptive icons since Android 8): draw it
            Bitmap icon = Bitmap.createBitmap(mIconWidth, mIconHeight, Bitmap.Config.ARGB_8888);
            drawble.setBounds(0, 0, mIconWidth, mIconHeight);
            drawble.draw(new Canvas(icon));
            mDefaultBitmap = getIconBitmap(icon, getDefaultComponentName());
        }
        return mDefaultBitmap;
    }

    void clearDefaultIconBitmap() {
        mDefaultBitmap = null;
    }

    /**
     * Composes an icon. With needModify false, the icon is only scaled to icon size. Otherwise the
     * canvas takes the background's size, or icon size when there is none. On top of the
     * background go the scaled, rotated and masked icon, and then the foreground at the origin,
     * with the single foreground taking priority over the per-component list.
     */
    Bitmap getIconBitmap(Bitmap iconBitmap, boolean needModify, ComponentName name, boolean needBg) {
        Bitmap bitmap;
        // Package and class names are joined without a separator, and the same key drives all
        // three hash pickers.
        String tempStr = name.getPackageName() + name.getClassName();
        if (needModify) {
            Bitmap bgimg = null;
            if (needBg) {
                bgimg = getIconBg(tempStr);
            }
            int w = -1;
            int h = -1;
            if (bgimg != null) {
                w = bgimg.getWidth();
                h = bgimg.getHeight();
            } else {
                w = mIconWidth;
                h = mIconHeight;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (bgimg != null) {
                canvas.drawBitmap(bgimg, 0, 0, null);
            }
            Bitmap temp = getIconBitmap(iconBitmap, tempStr, needBg);
            int sw = temp.getWidth();
            int sh = temp.getHeight();
            // With no mask at all, the unmasked icon is placed at the mask offsets. A masked
            // result is centred when it is smaller than the canvas in both directions: for
            // example, a 100x100 masked icon on a 120x120 background is drawn at (10,10).
            // Otherwise it goes at the top-left.
            if (getIconMask() == null && getIconMask(tempStr) == null) {
                canvas.drawBitmap(temp, mIconMaskInfo.x, mIconMaskInfo.y, null);
            } else {
                if (w > sw && h > sh) {
                    canvas.drawBitmap(temp, (w - sw) / 2, (h - sh) / 2, null);
                } else
                    canvas.drawBitmap(temp, 0, 0, null);
            }
            Bitmap iconFg = getIconFg();
            if (iconFg == null) {
                iconFg = getIconFg(tempStr);
            }
            if (iconFg != null) {
                canvas.drawBitmap(iconFg, 0, 0, null);
            }
            // Only the intermediate picture is freed; the caller's iconBitmap is left alone.
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
        } else {
            bitmap = getScaleIconBitmap(iconBitmap, mIconWidth, mIconHeight);
        }
        return bitmap;
    }

    /**
     * Composes with both modification and background turned on.
     */
    private Bitmap getIconBitmap(Bitmap icon, ComponentName componentname) {
        return getIconBitmap(icon, true, componentname, true);
    }

    /**
     * Scales and rotates an icon into the mask's inner box, then clips it to the mask. When end_x
     * is 0 the inset is symmetric: with icon size 96 and x 8, sw is 80, while end_x 12 gives 76.
     * The same rule applies vertically with y and end_y.
     */
    private Bitmap getIconBitmap(Bitmap bitmap, String tempStr, boolean needBg) {
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        Matrix matrix = new Matrix();
        int sw, sh;
        if (mIconMaskInfo.end_x == 0) {
            sw = mIconWidth - mIconMaskInfo.x * 2;
        } else {
            sw = mIconWidth - mIconMaskInfo.x - mIconMaskInfo.end_x;
        }
        if (mIconMaskInfo.end_y == 0) {
            sh = mIconHeight - mIconMaskInfo.y * 2;
        } else {
            sh = mIconHeight - mIconMaskInfo.y - mIconMaskInfo.end_y;
        }
        int movex = mIconMaskInfo.x;
        int movey = mIconMaskInfo.y;
        // A new-version icon with no background fills the whole icon size at the origin instead of
        // the inner box.
        if (!needBg && mThemeModel.isNewThemeVersion()) {
            movex = 0;
            movey = 0;
            sw = mIconWidth;
            sh = mIconHeight;
        }

        float sx = (float) sw / (float) iw;
        float sy = (float) sh / (float) ih;
        // The camera builds a matrix from the layout's X and Y rotations, and the scale is applied
        // after it.
        Camera camera = new Camera();
        camera.save();
        camera.rotateX(mIconMaskInfo.degX);
        camera.rotateY(mIconMaskInfo.degY);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.postScale(sx, sy);
        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, iw, ih, matrix, true);
        // createBitmap can return its source unchanged when the matrix keeps the size, so a copy
        // is made. Without it, the later recycle here or in the caller would free the caller's
        // icon.
        if (newbitmap == bitmap) {
            Canvas c = new Canvas();
            newbitmap = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
            c.setBitmap(newbitmap);
            c.drawBitmap(bitmap, 0, 0, null);
        }
        Bitmap iconmask = getIconMask();
        if (iconmask == null) {
            iconmask = getIconMask(tempStr);
            if (iconmask == null) {
                // Without any mask the scaled icon is returned without offsets; the caller then
                // applies the offsets when drawing.
                return newbitmap;
            }
        }
        int w = iconmask.getWidth();
        int h = iconmask.getHeight();
        // The result takes the mask's size, and the icon is drawn inside it at the layout offsets.
        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        Paint paint = new Paint();
        // DST_IN keeps the icon's pixels only where the mask is opaque, scaled by the mask's
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(newbitmap, movex, movey, null);
        canvas.drawBitmap(iconmask, 0, 0, paint);

        if (newbitmap != null && !newbitmap.isRecycled()) {
            newbitmap.recycle();
        }
        newbitmap = temp;
        return newbitmap;
    }

    /**
     * Same as the three-argument form with a background assumed.
     */
    public Bitmap getIconBitmap(Bitmap bitmap, String tempStr) {
        return getIconBitmap(bitmap, tempStr, true);
    }

    /**
     * Clips src to a mask shape on a canvas that is icon width wide and src's height. src is drawn
     * shifted x to the right, and the mask is drawn y higher. Old-version themes, or new ones
     * without a mask, use the component's background picture as the shape. With neither, an
     * unclipped copy is returned.
     */
    Bitmap decorateWithMaskIcon(Bitmap src, ComponentName component, int x, int y) {
        if (component == null) {
            String packagnamestr = DEFAULT_STRING.substring(0);
            String classnamestr = DEFAULT_STRING.substring(0);
            component = new ComponentName(packagnamestr, classnamestr);
        }
        Bitmap iconmask = null;
        if (mThemeModel.isNewThemeVersion()) {
            iconmask = getIconMask();
            if (iconmask == null) {
                iconmask = getIconMask(component.getPackageName() + component.getClassName());
            }
        }
        if (iconmask == null) {
            iconmask = getIconBg(component.getPackageName() + component.getClassName());
        }
        int h = src.getHeight();
        Bitmap temp = Bitmap.createBitmap(mIconWidth, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(src, x, 0, null);

        if (iconmask != null) {
            canvas.drawBitmap(iconmask, 0, -y, paint);
        }

        return temp;
    }

    /**
     * Draws the foreground onto src itself at (x, y), so src must be mutable for a Canvas. The
     * same object is returned in both branches, changed only when a foreground exists.
     */
    Bitmap decorateWithFg(Bitmap src, ComponentName component, int x, int y) {
        if (component == null) {
            String packagnamestr = DEFAULT_STRING.substring(0);
            String classnamestr = DEFAULT_STRING.substring(0);
            component = new ComponentName(packagnamestr, classnamestr);
        }
        String tempStr = component.getPackageName() + component.getClassName();
        Bitmap iconFg = getIconFg();
        if (iconFg == null) {
            iconFg = getIconFg(tempStr);
        }
        if (iconFg != null) {
            Canvas canvas = new Canvas(src);
            canvas.drawBitmap(iconFg, x, y, null);
            return src;
        }
        return src;
    }

    private Bitmap getIconFg() {
        return mIconFg == null ? null : mIconFg.icon;
    }

    // Picks a foreground from the list by the key's hash, so a component always gets the same one.
    private Bitmap getIconFg(String tempStr) {
        // Example: a key hash of 7 with 3 foregrounds selects index 1. The outer abs keeps the
        // index non-negative even for Integer.MIN_VALUE, whose abs is still negative.
        Bitmap iconfg = null;
        if (mIconFgList != null) {
            int component_count = mIconFgList.size();
            if (component_count == 0 || tempStr == null) {
                return null;
            }
            int len = tempStr.hashCode();
            len = Math.abs(len);
            int i = Math.abs(len % component_count);
            iconfg = mIconFgList.get(i).icon;
        }
        return iconfg;
    }

    private Bitmap getIconMask() {
        // The single mask shared by every icon, or null when per-component masks are used.
        return mIconMask == null ? null : mIconMask.icon;
    }

    /**
     * Picks a mask by the same hash rule as foregrounds. Because the lists can differ in size, one
     * component's mask and foreground indices may differ.
     */
    public Bitmap getIconMask(String tempStr) {
        Bitmap iconmask = null;
        if (mIconMaskList != null) {
            int component_count = mIconMaskList.size();
            if (component_count == 0 || tempStr == null) {
                return null;
            }
            int len = tempStr.hashCode();
            len = Math.abs(len);
            int i = Math.abs(len % component_count);
            iconmask = mIconMaskList.get(i).icon;
        }
        return iconmask;
    }

    /**
     * Picks a background by the same hash rule and returns null when the list is empty or the key
     * is null.
     */
    private Bitmap getIconBg(String tempStr) {
        if (mIconBgList != null) {
            int component_count = mIconBgList.size();
            if (component_count == 0 || tempStr == null) {
                return null;
            }
            int len = tempStr.hashCode();
            len = Math.abs(len);
            int i = Math.abs(len % component_count);
            return mIconBgList.get(i).icon;
        }
        return null;
    }

    /**
     * Returns the input itself when it is already w by h, and null for null input. Example:
     * 192x192 to 96x96 scales by 0.5 in each direction.
     */
    private Bitmap getScaleIconBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }

        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        float sx = (float) w / (float) iw;
        float sy = (float) h / (float) ih;
        if (iw == w && ih == h) {
            return bitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            return Bitmap.createBitmap(bitmap, 0, 0, iw, ih, matrix, true);
        }
    }

    Bitmap getScaleIconBitmap(Bitmap bitmap) {
        return getScaleIconBitmap(bitmap, mIconWidth, mIconHeight);
    }

    /**
     * The map is held by reference; later changes by the caller show up in later createIconBitmap
     * calls.
     */
    void setExternalAppIcons(HashMap<ComponentName, String> icons) {
        mExternalAppIcons = icons;
    }

    /**
     * Returns the unscaled picture straight from the theme package; init must have set the package
     * reader first.
     */
    Bitmap getBitmapFromThemeRes(String key) {
        return mresProxy.getBitmap(key);
    }

    /**
     * Gives the raw stream for a theme resource, so the caller can decode it with its own options.
     */
    InputStream getBitmapStreamFromThemeRes(String key) {
        return mresProxy.getBitmapStream(key);
    }

    /**
     * Reads "<name>.png" from the theme/theme_external_icon asset folder. An IOException is logged
     * and yields null, and decodeStream can also yield null.
     */
    private Bitmap getExternalIconBitmap(String name) {
        AssetManager assetManager = mContext.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = assetManager.open(EXTERNAL_ICON_DIR + "/"
                + name + EXTERNAL_ICON_TYPE);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // The icon counts as having its own background when all four sampled corner points are non-transparent.
    private boolean isBackgroundExisted(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        boolean result = false;
        // Old-version themes always report no background.
        if (mThemeModel.isNewThemeVersion()) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // For a 100x100 bitmap the points are (10,10), (90,10), (90,90) and (10,90). A pixel
            // of 0 is fully transparent black, so any transparent sample ends the test early.
            int pixel = bitmap.getPixel((int) (w * sExternalAppIconOffset), (int) (h * sExternalAppIconOffset));
            if (pixel != 0) {
                pixel = bitmap.getPixel((int) (w * (1 - sExternalAppIconOffset)), (int) (h * sExternalAppIconOffset));
                if (pixel != 0) {
                    pixel = bitmap.getPixel((int) (w * (1 - sExternalAppIconOffset)), (int) (h * (1 - sExternalAppIconOffset)));
                    if (pixel != 0) {
                        pixel = bitmap.getPixel((int) (w * sExternalAppIconOffset), (int) (h * (1 - sExternalAppIconOffset)));
                        if (pixel != 0) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Expects a BitmapDrawable, since the cast fails for other drawable types, and then applies
     * the bitmap corner test.
     */
    private boolean isBackgroundExisted(Drawable drawable) {
        if (drawable == null) {
            return false;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        return isBackgroundExisted(bitmap);
    }
}
