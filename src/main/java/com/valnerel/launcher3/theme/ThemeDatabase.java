/*
 * Saves a launcher theme in two stores and rebuilds it from them. Scalar attributes (wallpapers,
 * icon backgrounds and foregrounds, masks, widget icons, navigation, extra elements, version) go
 * into one private SharedPreferences file as pipe-joined strings. Per-component icon-name mappings
 * go in as rows through ThemeProvider's content URI. addThemeModelToDatabase writes both stores
 * from a ThemeModel, and loadThemeModelFromDatabase reads the rows first and then parses every
 * preference entry back by its key. Rows flagged external are added by
 * addExternalThemeIconToDatabase, handed back in a caller's map on load, and kept by
 * deleteAllIconNameInfoFromDatabase.
 */
package com.valnerel.launcher3.theme;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThemeDatabase {
    public static final String THEME_PATH_CONFIG_PREFS_KEY = "theme_path";
    public static final String THEME_CONFIG_PREFS_KEY = "com.valnerel.launcher3.theme.prefs";
    public static final String THEME_CONFIG_ATTRS_KEY = "com.valnerel.launcher3.theme.attrs";
    /**
     * This flag survives deleteAllSharedPreferences. analysisItemInfoString does not recognise it,
     * so it never reaches the model.
     */
    public static final String KEY_IS_DATA_INIT = "is_theme_init";
    public static final String KEY_BITMAP_NAME = "name";
    /**
     * Column names of the icon-name rows. KEY_EXTERNAL holds 1 for rows added from a caller's
     * component map and 0 for rows that come from a ThemeModel.
     */
    public static final String KEY_PACKAGE_NAME = "packagename";
    public static final String KEY_CLASS_NAME = "classname";
    public static final String KEY_ICON_NAME = "iconname";
    public static final String KEY_BIND = "isbind";
    public static final String KEY_EXTERNAL = "external";
    public static final String KEY_ROWID = "_id";
    /**
     * Every preference read and write goes through this context. The Context parameters of the row
     * methods are used only to get a ContentResolver.
     */
    private Context mcontext = null;
    public ThemeDatabase(Context context){
        mcontext = context;
    }
    /**
     * commit() writes synchronously and blocks until the file is saved, so a following getString
     * sees the value at once.
     */
    public void put(String key, String value) {
        SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(ThemeDatabase.THEME_CONFIG_ATTRS_KEY, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(ThemeDatabase.THEME_CONFIG_ATTRS_KEY, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultValue);
    }

    public String getSharedPreferencesString(String key) {
        return getString(key, "");
    }

    public void setSharedPreferencesString(String key, String value) {
        put(key, value);
    }

    /**
     * Behaves exactly like put. It commits one key per call rather than batching.
     */
    public void bulkSetSharedPreferencesString(String key, String value) {
        SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(ThemeDatabase.THEME_CONFIG_ATTRS_KEY, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * getSharedPreferencesString runs while the edit is still being built, so it reads the old
     * flag before clear() takes effect. If the flag was absent, it is stored afterwards as an
     * empty string rather than left missing.
     */
    public void deleteAllSharedPreferences() {
        SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(ThemeDatabase.THEME_CONFIG_ATTRS_KEY, Context.MODE_PRIVATE);
        mSharedPreferences.edit().clear().putString(KEY_IS_DATA_INIT, getSharedPreferencesString(KEY_IS_DATA_INIT)).commit();
    }

    /**
     * The cast to String in the loop assumes every value in the file is a string; any other stored
     * type would throw ClassCastException. The list follows the map's iteration order, which is
     * unspecified, and the context argument is not consulted.
     */
    public ArrayList<ThemeModel.SharedPreferencesThemeItemInfo> getAllThemeItemInfosFromSharedPreferences(Context context) {
        ArrayList<ThemeModel.SharedPreferencesThemeItemInfo> mThemeItemInfoList = new ArrayList<ThemeModel.SharedPreferencesThemeItemInfo>();
        SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(ThemeDatabase.THEME_CONFIG_ATTRS_KEY, Context.MODE_PRIVATE);
        Map<String, ?> map = mSharedPreferences.getAll();
        Iterator<?> it = map.entrySet().iterator();
        while (it.hasNext()) {
            ThemeModel.SharedPreferencesThemeItemInfo info = new ThemeModel.SharedPreferencesThemeItemInfo();
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
            info.key = (String) entry.getKey();
            info.info = (String) entry.getValue();
            mThemeItemInfoList.add(info);
        }
        return mThemeItemInfoList;
    }

    /**
     * Inserts a single row with the bind flag given by the caller and no external flag. Returns
     * the row URI the provider reports.
     */
    public Uri addIconNameInfoToDatabase(Context context, String packagename, String classname, String iconname, int isbind) {
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put(KEY_PACKAGE_NAME, packagename);
        values.put(KEY_CLASS_NAME, classname);
        values.put(KEY_ICON_NAME, iconname);
        values.put(KEY_BIND, isbind);
        Uri uri = cr.insert(ThemeProvider.CONTENT_ICONNAME_INFOS_URI, values);
        return uri;
    }

    public int updateIconNameInfoToDatabase(Context context, ContentValues values, String where, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        int result = cr.update(ThemeProvider.CONTENT_ICONNAME_INFOS_URI, values, where, selectionArgs);
        return result;
    }

    public int bulkAddIconNameInfoToDatabase(Context context, ContentValues[] values) {
        ContentResolver cr = context.getContentResolver();
        int result = cr.bulkInsert(ThemeProvider.CONTENT_ICONNAME_INFOS_URI, values);
        return result;
    }

    /**
     * Only rows with external equal to 0 are removed, so component icons added through
     * addExternalThemeIconToDatabase stay in place when a theme is replaced.
     */
    public int deleteAllIconNameInfoFromDatabase(Context context) {
        ContentResolver cr = context.getContentResolver();
        int result = cr.delete(ThemeProvider.CONTENT_ICONNAME_INFOS_URI, KEY_EXTERNAL+"=?",
                new String[]{"0"});
        return result;
    }

    /**
     * The caller owns the returned cursor and must close it. ContentResolver.query may also return
     * null.
     */
    public Cursor getIconNameInfoFromDatabase(Context context, String iconname) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(ThemeProvider.CONTENT_ICONNAME_INFOS_URI, null, KEY_ICON_NAME+"=?", new String[]{iconname}, null);
        return c;
    }

    /**
     * parserAllIconNameInfo looks these five projected columns up by name, so the projection and
     * its reads must stay in step.
     */
    public Cursor getAllIconNameInfoFromDatabase(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(ThemeProvider.CONTENT_ICONNAME_INFOS_URI, new String[]{KEY_PACKAGE_NAME,
                KEY_CLASS_NAME, KEY_ICON_NAME, KEY_BIND, KEY_EXTERNAL}, null, null, null);
        return c;
    }

    /**
     * Builds one row per non-null component of each icon-name entry, with bind and external both
     * 0. A null model or null list returns before either store is written. Existing rows are not
     * deleted first, so callers wanting a clean replace should run
     * deleteAllIconNameInfoFromDatabase beforehand.
     */
    public void addThemeModelToDatabase(ThemeModel themeModel, Context context) {
        ArrayList<ContentValues> IconNameInfoValueslist = new ArrayList<ContentValues>();
        if (null == themeModel || null == themeModel.iconNameInfoList) {
            return;
        }
        for (ThemeModel.IconNameInfo iconNameInfo : themeModel.iconNameInfoList) {
            if (null == iconNameInfo) {
                continue;
            }
            // componentNameList of each entry is iterated without a null check, so it must be
            // non-null.
            for (ComponentName componentname : iconNameInfo.componentNameList) {
                if (null == componentname) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(KEY_PACKAGE_NAME, componentname.getPackageName());
                values.put(KEY_CLASS_NAME, componentname.getClassName());
                values.put(KEY_ICON_NAME, iconNameInfo.IconName);
                values.put(KEY_BIND, 0);
                values.put(KEY_EXTERNAL, 0);
                IconNameInfoValueslist.add(values);
            }
        }
        // Preferences are committed before the rows are inserted, so a failing bulk insert still
        // leaves the new attributes saved.
        initItemInfos(themeModel);
        int size = IconNameInfoValueslist.size();
        bulkAddIconNameInfoToDatabase(context, IconNameInfoValueslist.toArray(new ContentValues[size]));
    }

    /**
     * Each key becomes a row whose icon name is the map's value for that key, marked external 1.
     * The list is created lazily, so a map holding only null keys inserts nothing.
     */
    public void addExternalThemeIconToDatabase(HashMap<ComponentName,String> componentNamesMap, Context context){
        ArrayList<ContentValues> insertedValues = null;
        if (null == componentNamesMap || componentNamesMap.isEmpty()) {
            return;
        }
        for (ComponentName componentname : componentNamesMap.keySet()) {
            if (null == componentname) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(KEY_PACKAGE_NAME, componentname.getPackageName());
            values.put(KEY_CLASS_NAME, componentname.getClassName());
            values.put(KEY_ICON_NAME, componentNamesMap.get(componentname));
            values.put(KEY_BIND, 0);
            values.put(KEY_EXTERNAL, 1);
            if (null == insertedValues){
                insertedValues = new ArrayList<ContentValues>();
            }
            insertedValues.add(values);
        }
        if (null != insertedValues && insertedValues.size() > 0){
            int size = insertedValues.size();
            bulkAddIconNameInfoToDatabase(context, insertedValues.toArray(new ContentValues[size]));
        }

    }

    /**
     * Rows are read before preferences. The map argument is filled with the external rows rather
     * than read.
     */
    public ThemeModel loadThemeModelFromDatabase(Context context, HashMap<ComponentName,String> componentNamesMap) {
        ThemeModel themeModel = new ThemeModel();
        parserAllIconNameInfo(context, themeModel, componentNamesMap);
        parserItemInfoThemeModel(getAllThemeItemInfosFromSharedPreferences(context), themeModel);
        return themeModel;
    }

    /**
     * Theme rows are grouped by icon name into iconNameInfosHashMap and indexed per component in
     * iconNameHashMap. If an external row appears and externalComponentNamesMap is null, the
     * NullPointerException is caught below, parsing stops, and the model keeps only the rows read
     * so far. The cursor is closed in every case.
     */
    public void parserAllIconNameInfo(Context context, ThemeModel themeModel, HashMap<ComponentName,String> externalComponentNamesMap) {
        ThemeModel.IconNameInfo iconNameInfo;
        Cursor cursorIconNames = getAllIconNameInfoFromDatabase(context);
        if (null == cursorIconNames) return;
        try {
            int indexPackageName = cursorIconNames.getColumnIndex(KEY_PACKAGE_NAME);
            int indexClassName = cursorIconNames.getColumnIndex(KEY_CLASS_NAME);
            int indexIconName = cursorIconNames.getColumnIndex(KEY_ICON_NAME);
            int indexBind = cursorIconNames.getColumnIndex(KEY_BIND);
            int indexExternal = cursorIconNames.getColumnIndex(KEY_EXTERNAL);
            while (cursorIconNames.moveToNext()) {
                String packagename = cursorIconNames.getString(indexPackageName);
                String className = cursorIconNames.getString(indexClassName);
                String iconname = cursorIconNames.getString(indexIconName);
                int isbind = cursorIconNames.getInt(indexBind);
                // External icons go to the caller's map, not into the theme model
                if (cursorIconNames.getInt(indexExternal) == 1){
                    externalComponentNamesMap.put(new ComponentName(packagename, className),iconname);
                    continue;
                }
                // Rows sharing an icon name merge into one entry, and the bind flag sticks once it
                // reaches 1. For rows of "clock" with isbind 0, 1, 0 the entry's flag goes 0, then
                // 1, then stays 1.
                if (themeModel.iconNameInfosHashMap.containsKey(iconname)) {
                    iconNameInfo = themeModel.iconNameInfosHashMap.get(iconname);
                    if (iconNameInfo.isbind != 1) {
                        iconNameInfo.isbind = isbind;
                    }
                } else {
                    iconNameInfo = new ThemeModel.IconNameInfo();
                    iconNameInfo.isbind = isbind;
                    iconNameInfo.IconName = iconname;
                    themeModel.iconNameInfosHashMap.put(iconname, iconNameInfo);
                }
                iconNameInfo.componentNameList.add(new ComponentName(packagename, className));
                // When two rows name the same component, the later row's icon name replaces the
                // earlier one here. Both rows stay in their entries' component lists.
                themeModel.iconNameHashMap.put(new ComponentName(packagename, className), iconname);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            cursorIconNames.close();
        }

    }

    public void parserItemInfoThemeModel(ArrayList<ThemeModel.SharedPreferencesThemeItemInfo> infolist, ThemeModel themeModel) {
        for (ThemeModel.SharedPreferencesThemeItemInfo info : infolist) {
            if (info == null) continue;
            analysisItemInfoString(info.key, info.info, themeModel);
        }
    }

    /**
     * A preference key has the form name or name|type and is split at its last pipe. For example
     * "iconmask|round" gives key "iconmask" and keytype "round", while "icon_fg" gives keytype "".
     * Keys that match no branch are ignored. Parse errors are not caught, so they propagate to the
     * caller of loadThemeModelFromDatabase.
     */
    private void analysisItemInfoString(String itemName, String itemInfo, ThemeModel themeModel) {
        boolean contain = false;
        String key;
        String keytype = "";
        if (itemName.contains("|")) {
            contain = true;
        }
        if (contain) {
            key = itemName.substring(0, itemName.lastIndexOf("|"));
            keytype = itemName.substring(itemName.lastIndexOf("|") + 1, itemName.length());
        } else {
            key = itemName;
        }
        if (key.equals("wallpaper")) {
            themeModel.wallpapers.addAll(getStringArrayList(itemInfo));
        } else if (key.equals("icon_bg")) {
            themeModel.iconBackgrounds.addAll(getStringArrayList(itemInfo));
        } else if (key.equals("icon_fg")) {
            themeModel.iconFg = itemInfo;
        } else if (key.equals("navigation")) {
            // At least two parts are required, normal then selected, or get throws
            // IndexOutOfBoundsException.
            ArrayList<String> mstrList = getStringArrayList(itemInfo);
            themeModel.navigation.normal = mstrList.get(0);
            themeModel.navigation.selected = mstrList.get(1);
        } else if (key.equals("iconmask")) {
            // The nine positions must match the order initItemInfos writes: mask, x, y, w, h,
            // degX, degY, end_x, end_y. Positions 1–4, 7 and 8 must parse as integers, and 5 and 6
            // as floats.
            ArrayList<String> mstrList = getStringArrayList(itemInfo);
            ThemeModel.IconMask iconmask = new ThemeModel.IconMask();
            iconmask.mask = mstrList.get(0);
            iconmask.x = Integer.parseInt(mstrList.get(1));
            iconmask.y = Integer.parseInt(mstrList.get(2));
            iconmask.w = Integer.parseInt(mstrList.get(3));
            iconmask.h = Integer.parseInt(mstrList.get(4));
            iconmask.degX = Float.parseFloat(mstrList.get(5));
            iconmask.degY = Float.parseFloat(mstrList.get(6));
            iconmask.end_x = Integer.parseInt(mstrList.get(7));
            iconmask.end_y = Integer.parseInt(mstrList.get(8));
            themeModel.iconMasks.put(keytype, iconmask);
        } else if (key.equals("wiget")) {
            themeModel.wigetIcons.put(keytype, itemInfo);
        } else if (key.equals("extraelement")) {
            // Eight parts are required, in the order initItemInfos joins them.
            ArrayList<String> mstrList = getStringArrayList(itemInfo);
            themeModel.extraElement.normal_indication = mstrList.get(0);
            themeModel.extraElement.hilite_indication = mstrList.get(1);
            themeModel.extraElement.tab_bg = mstrList.get(2);
            themeModel.extraElement.tab_normal = mstrList.get(3);
            themeModel.extraElement.tab_selected = mstrList.get(4);
            themeModel.extraElement.tab_unselected_pressed = mstrList.get(5);
            themeModel.extraElement.tab_selected_pressed = mstrList.get(6);
            themeModel.extraElement.folder_icon_bg = mstrList.get(7);
        } else if (key.equals("icon_fgs")) {
            themeModel.iconFgs.addAll(getStringArrayList(itemInfo));
        } else if (key.equals("iconmasklist")) {
            themeModel.iconMaskList.addAll(getStringArrayList(itemInfo));
        }else if(key.equals("version")){
            // A value that is not a decimal integer throws NumberFormatException.
            themeModel.version = Integer.parseInt(itemInfo);
        }
    }

    /**
     * String.split drops trailing empty strings, so the trailing pipe added on save yields no
     * empty element. For example "a.png|b.png|" becomes [a.png, b.png]. An empty string still
     * becomes a single "" element.
     */
    private ArrayList<String> getStringArrayList(String itemInfo) {
        ArrayList<String> result = new ArrayList<String>();
        String strlist[] = itemInfo.split("\\|");
        for (int i = 0; i < strlist.length; i++) {
            result.add(strlist[i]);
        }
        return result;
    }

    /**
     * Each non-null section is staged on one editor and saved by a single commit at the end. Keys
     * not written here, such as iconmask or wiget entries for types this model lacks, keep their
     * earlier values.
     */
    private void initItemInfos(ThemeModel themeModel) {
        String infovalue = "";
        SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(ThemeDatabase.THEME_CONFIG_ATTRS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        if (themeModel != null) {
            if (themeModel.wallpapers != null) {
                for (String name : themeModel.wallpapers) {
                    if (name == null) continue;
                    // Null names are skipped. Every kept name is followed by a pipe, so two
                    // wallpapers give "a|b|".
                    infovalue += name + "|";
                }
                edit.putString("wallpaper", infovalue);
            }
            if (themeModel.iconBackgrounds != null) {
                infovalue = "";
                for (String name : themeModel.iconBackgrounds) {
                    if (name == null) continue;
                    infovalue += name + "|";
                }
                edit.putString("icon_bg", infovalue);
            }
            if (themeModel.iconFg != null) {
                edit.putString("icon_fg", themeModel.iconFg);
            }
            if (themeModel.navigation != null) {
                // String concatenation turns a null part into the text "null", and that text comes
                // back as a name on load.
                infovalue = themeModel.navigation.normal + "|" + themeModel.navigation.selected;
                edit.putString("navigation", infovalue);
            }
            if (themeModel.iconMasks != null) {
                Iterator<?> it = themeModel.iconMasks.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                    ThemeModel.IconMask mIconMask = (ThemeModel.IconMask) entry.getValue();
                    if (mIconMask != null) {
                        // The type is appended after a pipe so that analysisItemInfoString can
                        // split it off at the last pipe. A type that itself contains a pipe would
                        // not read back under "iconmask".
                        String key = "iconmask|" + (String) entry.getKey();
                        infovalue = mIconMask.mask + "|" + mIconMask.x + "|" + mIconMask.y + "|" + mIconMask.w + "|" + mIconMask.h + "|" + mIconMask.degX + "|" + mIconMask.degY + "|" + mIconMask.end_x + "|" + mIconMask.end_y;
                        edit.putString(key, infovalue);
                    }
                }
            }
            if (themeModel.wigetIcons != null) {
                Iterator<?> it = themeModel.wigetIcons.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                    String key = "wiget|" + (String) entry.getKey();
                    edit.putString(key, (String) entry.getValue());
                }
            }
            if (themeModel.extraElement != null) {
                String info = themeModel.extraElement.normal_indication + "|" + themeModel.extraElement.hilite_indication + "|" + themeModel.extraElement.tab_bg + "|" + themeModel.extraElement.tab_normal + "|" + themeModel.extraElement.tab_selected + "|" + themeModel.extraElement.tab_unselected_pressed + "|" + themeModel.extraElement.tab_selected_pressed + "|" + themeModel.extraElement.folder_icon_bg;
                edit.putString("extraelement", info);
            }
            if (themeModel.iconFgs != null) {
                infovalue = "";
                for (int i = 0; i < themeModel.iconFgs.size(); i++) {
                    // Unlike wallpapers and icon backgrounds, null entries are not skipped here
                    // and are saved as "null".
                    infovalue += themeModel.iconFgs.get(i) + "|";
                }
                edit.putString("icon_fgs", infovalue);
            }
            if (themeModel.iconMaskList != null) {
                infovalue = "";
                for (int i = 0; i < themeModel.iconMaskList.size(); i++) {
                    infovalue += themeModel.iconMaskList.get(i) + "|";
                }
                edit.putString("iconmasklist", infovalue);
            }
            // version is written on every save, even when it is 0, so loading always finds a
            // version key after a theme was stored.
            edit.putString("version", new Integer(themeModel.version).toString());
            edit.commit();
        }
    }
}
