/*
 * Holds a launcher item of type 1004 and converts it to database rows and back. Fields with their
 * own columns are written by onAddToDatabase or onAddToLinkDatabase. Flags, animation, shuffle and
 * click settings are packed by buildOtherInfo into one comma-separated key=value text, which
 * setOtherInfo unpacks through getOtherInfoMap. applyOtherInfo is the entry point that the copy
 * constructors and the CustomInfo constructor call, so every copy goes through a build-then-parse
 * round trip of that text. The remaining methods derive states such as hyperlink mode, asset icon,
 * shuffle mode and whether a downloaded file is already present.
 */
package com.valnerel.launcher3.info;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valnerel.support.dps.util.DpsConstants;
import com.valnerel.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Represents a bingo launchable application.
 */
public class BingoItemInfo extends CustomInfo {

    /**
     * Prefix that marks iconName as an asset icon; isAssetIcon uses startsWith, so
     * "app/icons/x.png" matches, and such an icon is saved by name only and never as a bitmap.
     */
    public static final String ASSET_ICON_PATH = "app/icons";

    /**
     * Keys inside the otherInfo text; a value survives a save and reload only if buildOtherInfo
     * and setOtherInfo use the same key for it.
     */
    private static final String KEY_AUTO_DOWNLOAD = "autoDownload";
    private static final String KEY_SLIENT_INSTALL = "silentInstalled";
    private static final String KEY_DOWNLOAD_FINISHED = "downloadFinished";
    private static final String KEY_REMOVABLE = "removable";
    private static final String KEY_ANIMATION_ID = "animationId";
    private static final String KEY_ITEM_PAINT_ID = "itemPaintId";
    private static final String KEY_REMOTE_ACTION = "remoteAction";
    private static final String KEY_NEED_APPEND_TAG = "needAppendTag";
    private static final String KEY_PAUSED = "paused";
    private static final String KEY_POPUPCONTENT = "popupContent";
    private static final String KEY_START_PROGRAM = "startProgram";
    private static final String KEY_IDLE_MODE = "idleMode";
    private static final String KEY_IS_WIFI_DOWNLOAD = "isWifiDownload";
    private static final String KEY_SHUFFLE_ANIM = "shuffleAnimIdx";
    private static final String KEY_IS_PARAMSHORTCUT = "isParamShortcut";
    private static final String KEY_SHUFFLE_PRELOAD = "shufflePreload";
    private static final String KEY_SHUFFLE_CONTENT = "shuffleContent";

    private static final String KEY_CLICK_ACTION = "clickAction";
    private static final String KEY_CLICK_PACKAGE = "clickPkg";
    private static final String KEY_CLICK_CLASS = "clickCls";
    private static final String KEY_CLICK_PARAM = "clickParam";

    /**
     * Flags are written as 1 or 0 and read back by comparing with "1", so any other stored text
     * reads as false.
     */
    private static final int TRUE = 1;
    private static final int FALSE = 0;

    public String tagName;
    public CharSequence packageName;
    public ComponentName component;
    public CharSequence className;
    public String downloadUrl;
    public String defaultPath;
    public String downloadTip;
    public boolean autoDownload = false, silentInstalled = false;
    public boolean downloadFinished = false;
    /**
     * Not written by buildOtherInfo or by either database method, so it is not restored when the
     * item is reloaded.
     */
    public boolean downloadStarted = false;
    public Bitmap iconBitmap;
    public String remoteUri;
    public Intent intent;
    public boolean removable = false;
    public String animationId;
    public String iconName;
    public boolean paused;
    public String popupContent;
    public boolean startProgram;
    public boolean idleMode;
    public int dpsType = 1;
    public boolean contentDialogShow = false;
    public String remoteAction;
    public boolean needAppendTag;
    public String itemPaintId;
    /**
     * Holds the last text given to setOtherInfo or built in onAddToDatabase; getOtherInfo does not
     * read it but rebuilds from the fields.
     */
    protected String otherInfo;

    public boolean isWifiDownload;
    /**
     * Always written by buildOtherInfo, but read back only when the stored text passes
     * DpsConstants.isValidString; otherwise the previous value stays.
     */
    public int mShuffleAnimIdx;
    public boolean mIsParamShortcut;
    public boolean mShufflePreload;
    public String mShuffleContent;

    public String mClickAction;
    public String mClickPkg;
    public String mClickCls;
    public String mClickParam;

    /**
     * Map parsed by the last setOtherInfo call; it becomes null when that call gets null or empty
     * text.
     */
    protected HashMap<String, String> mInfoMap = new HashMap<String, String>();

    public BingoItemInfo() {
        itemType = 1004;
    }

    /**
     * Copies references, so the new item shares the same Bitmap, Intent and ComponentName objects
     * as the source.
     */
    public BingoItemInfo(BingoItemInfo info) {
        super(info);
        this.tagName = info.tagName;
        this.title = info.title;
        this.packageName = info.packageName;
        this.component = info.component;
        this.className = info.className;
        this.downloadUrl = info.downloadUrl;
        this.iconBitmap = info.iconBitmap;
        this.remoteUri = info.remoteUri;
        this.iconName = info.iconName;
        this.defaultPath = info.defaultPath;
        this.downloadTip = info.downloadTip;
        this.intent = info.intent;
        // super(info) already applied the text, but Java runs this class's field initializers
        // after the super constructor returns, which resets removable, autoDownload,
        // silentInstalled, downloadFinished and mInfoMap; applying again restores them.
        applyOtherInfo(info.getOtherInfo());
    }

    /**
     * Only fields carried in the otherInfo text are taken from info; if info is a plain
     * CustomInfo, its buildOtherInfo returns null and nothing is applied.
     */
    public BingoItemInfo(CustomInfo info) {
        super(info);
        // Needed for the same reason as in the other constructor: field initializers reset several
        // flags after super(info) has applied them.
        applyOtherInfo(info.getOtherInfo());
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        Intent intent;
        // An explicit intent wins over component, which is used only to build a bare intent when
        // no intent is set.
        if (this.intent != null) {
            intent = this.intent;
        } else {
            intent = new Intent();
            if (component != null) {
                intent.setComponent(component);
            }
        }
        values.put("intent", intent.toUri(0));
        // isNull treats null and "" alike, so empty strings leave their columns unset instead of
        // storing an empty value.
        if (!isNull(iconName)) {
            values.put("iconName", iconName);
        }
        if (!isNull(title)) {
            values.put("title", title.toString());
        }
        if (!isNull(downloadUrl)) {
            values.put("downloadUrl", downloadUrl);
        }
        if (!isNull(downloadTip)) {
            values.put("downloadTip", downloadTip);
        }
        if (!isNull(defaultPath)) {
            values.put("defaultPath", defaultPath);
        }
        if (!isNull(remoteUri)) {
            values.put("uri", remoteUri);
        }
        // Asset icons are found again through iconName, so only other icons have their bitmap
        // written.
        if (iconBitmap != null && (!isAssetIcon())) {
            writeBitmap(values, iconBitmap);
        }
        // CustomInfo.onAddToDatabase already put otherInfo; this put replaces that value under the
        // same key and also keeps the text in the field.
        otherInfo = buildOtherInfo();
        values.put("otherInfo", otherInfo);
    }

    /**
     * Does not call the super method; it writes its own column set, including _id, and builds the
     * intent from component only, ignoring the intent field. Booleans go in as 1 or 0.
     */
    public void onAddToLinkDatabase(ContentValues values) {
        values.put("_id", id);
        if (component != null) {
            final Intent intent = new Intent();
            intent.setComponent(component);
            values.put("intent", intent.toUri(0));
        }
        if (!isNull(remoteUri)) {
            values.put("uri", remoteUri);
        }
        if (!isNull(title)) {
            values.put("title", title.toString());
        }
        if (!isNull(downloadUrl)) {
            values.put("downloadUrl", downloadUrl);
        }
        if (!isNull(defaultPath)) {
            values.put("defaultPath", defaultPath);
        }
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("autoDownload", autoDownload ? TRUE : FALSE);
        values.put("silentInstalled", silentInstalled ? TRUE : FALSE);
        values.put("downloadFinished", downloadFinished ? TRUE : FALSE);
    }

    public void setOtherInfo(String otherInfo) {

        this.otherInfo = otherInfo;
        mInfoMap = getOtherInfoMap(otherInfo);
        // A null map, from null or empty text, leaves every field as it was.
        if (mInfoMap != null) {
            animationId = mInfoMap.get(KEY_ANIMATION_ID);
            itemPaintId = mInfoMap.get(KEY_ITEM_PAINT_ID);
            remoteAction = mInfoMap.get(KEY_REMOTE_ACTION);

            // "1".equals is null-safe, so a missing key gives false rather than an exception.
            removable = "1".equals(mInfoMap.get(KEY_REMOVABLE));
            autoDownload = "1".equals(mInfoMap.get(KEY_AUTO_DOWNLOAD));
            silentInstalled = "1".equals(mInfoMap.get(KEY_SLIENT_INSTALL));
            downloadFinished = "1".equals(mInfoMap.get(KEY_DOWNLOAD_FINISHED));
            paused = "1".equals(mInfoMap.get(KEY_PAUSED));

            popupContent = mInfoMap.get(KEY_POPUPCONTENT);
            startProgram = "1".equals(mInfoMap.get(KEY_START_PROGRAM));
            idleMode = "1".equals(mInfoMap.get(KEY_IDLE_MODE));

            needAppendTag = "1".equals(mInfoMap.get(KEY_NEED_APPEND_TAG));
            isWifiDownload = "1".equals(mInfoMap.get(KEY_IS_WIFI_DOWNLOAD));

            mIsParamShortcut = "1".equals(mInfoMap.get(KEY_IS_PARAMSHORTCUT));

            String shuffleAnimStr = mInfoMap.get(KEY_SHUFFLE_ANIM);
            if (DpsConstants.isValidString(shuffleAnimStr)) {
                // A value that is not a decimal integer makes parseInt throw
                // NumberFormatException, which is not caught here.
                mShuffleAnimIdx = Integer.parseInt(shuffleAnimStr);
            }

            mShufflePreload = "1".equals(mInfoMap.get(KEY_SHUFFLE_PRELOAD));
            mShuffleContent = mInfoMap.get(KEY_SHUFFLE_CONTENT);

            mClickAction = mInfoMap.get(KEY_CLICK_ACTION);
            mClickPkg = mInfoMap.get(KEY_CLICK_PACKAGE);
            mClickCls = mInfoMap.get(KEY_CLICK_CLASS);
            mClickParam = mInfoMap.get(KEY_CLICK_PARAM);

        }

    }

    /**
     * Each pair is followed by a comma, so the result ends with one. itemPaintId, the shuffle
     * content and the four click fields are written only when StringUtil.isValid accepts them; the
     * rest are always written. For example, removable=true and paused=false give
     * "...,removable=1,...,paused=0,...".
     */
    @Override
    public String buildOtherInfo() {
        StringBuffer infoBuffer = new StringBuffer();
        infoBuffer.append(newContent(KEY_ANIMATION_ID, animationId)).append(",");
        if (StringUtil.isValid(itemPaintId)) {
            infoBuffer.append(newContent(KEY_ITEM_PAINT_ID, itemPaintId)).append(",");
        }
        infoBuffer.append(newContent(KEY_REMOTE_ACTION, remoteAction)).append(",");
        infoBuffer.append(newContent(KEY_REMOVABLE, (removable ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_AUTO_DOWNLOAD, (autoDownload ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_SLIENT_INSTALL, (silentInstalled ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_DOWNLOAD_FINISHED, (downloadFinished ? TRUE : FALSE) + ""))
                .append(",");
        infoBuffer.append(newContent(KEY_PAUSED, (paused ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_POPUPCONTENT, popupContent)).append(",");
        infoBuffer.append(",");
        infoBuffer.append(newContent(KEY_START_PROGRAM, (startProgram ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_IDLE_MODE, (idleMode ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_NEED_APPEND_TAG, (needAppendTag ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_IS_WIFI_DOWNLOAD, (isWifiDownload ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_IS_PARAMSHORTCUT, (mIsParamShortcut ? TRUE : FALSE) + "")).append(",");
        infoBuffer.append(newContent(KEY_SHUFFLE_ANIM, mShuffleAnimIdx + "")).append(",");
        infoBuffer.append(newContent(KEY_SHUFFLE_PRELOAD, (mShufflePreload ? TRUE : FALSE) + "")).append(",");

        if (StringUtil.isValid(mShuffleContent)) {
            infoBuffer.append(newContent(KEY_SHUFFLE_CONTENT, mShuffleContent)).append(",");
        }

        if (StringUtil.isValid(mClickAction)) {
            infoBuffer.append(newContent(KEY_CLICK_ACTION, mClickAction)).append(",");
        }
        if (StringUtil.isValid(mClickPkg)) {
            infoBuffer.append(newContent(KEY_CLICK_PACKAGE, mClickPkg)).append(",");
        }
        if (StringUtil.isValid(mClickCls)) {
            infoBuffer.append(newContent(KEY_CLICK_CLASS, mClickCls)).append(",");
        }
        if (StringUtil.isValid(mClickParam)) {
            infoBuffer.append(newContent(KEY_CLICK_PARAM, mClickParam)).append(",");
        }

        return infoBuffer.toString();
    }

    /**
     * Hides the CustomInfo method of the same signature; calls inside this class resolve here.
     * Returns null for null or empty input, or if loading fails, so callers must check for null.
     */
    public static HashMap<String, String> getOtherInfoMap(String otherInfo) {
        if (otherInfo != null && otherInfo.length() > 0) {
            String[] infoArray = StringUtil.splitArray(otherInfo, ",");
            if (infoArray != null && infoArray.length != 0) {
                StringBuffer propBuffer = new StringBuffer();
                for (String info : infoArray) {
                    // Turning each piece into its own line lets java.util.Properties parse it:
                    // "removable=1,paused=0" becomes two lines, giving removable→1 and paused→0. A
                    // key that appears twice keeps its last value.
                    propBuffer.append(info).append("\n");
                }
                HashMap<String, String> map = new HashMap<String, String>();
                final StringReader reader = new StringReader(propBuffer.toString());
                final Properties props = new Properties();
                try {
                    props.load(reader);
                    final Enumeration<?> names = props.propertyNames();
                    while (names.hasMoreElements()) {
                        String name = (String) names.nextElement();
                        String value = props.getProperty(name);
                        map.put(name, value);
                    }
                    return map;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getPopupContent() {
        return popupContent;
    }

    public void setPopupContent(String popupContent) {
        this.popupContent = popupContent;
    }

    public boolean isStartProgram() {
        return startProgram;
    }

    public void setStartProgram(boolean startProgram) {
        this.startProgram = startProgram;
    }

    public boolean isIdleMode() {
        return idleMode;
    }

    public void setIdleMode(boolean idleMode) {
        this.idleMode = idleMode;
    }

    /**
     * True only when defaultPath is exactly "browser_url".
     */
    public boolean isHyperLinkMode() {
        return isHyperLinkMode(defaultPath);
    }

    boolean isHyperLinkMode(String defaultPath) {
        return "browser_url".equals(defaultPath);
    }

    /**
     * Needs a non-null component, since getFileName reads its package name.
     */
    public boolean isDownloadCompleteManually() {
        return new File(getDefaultPath(component)).exists();
    }

    /**
     * For package a.b the result is the external storage path followed by "/cache/a.b.apk".
     */
    public static String getDefaultPath(ComponentName componentName) {
        String filePath = Environment.getExternalStorageDirectory().getPath() + getBriefFilePath();
        String fileName = getFileName(componentName);
        return filePath + fileName;
    }

    public static String getBriefFilePath() {
        String filePath = "/cache/";
        return filePath;
    }

    public static String getFileName(ComponentName componentName) {
        String fileName = componentName.getPackageName() + ".apk";
        return fileName;
    }

    public boolean isAssetIcon() {
        return isAssetIcon(iconName);
    }

    /**
     * Null-safe: a null iconName gives false.
     */
    public static boolean isAssetIcon(String iconName) {
        return iconName != null && iconName.startsWith(ASSET_ICON_PATH);
    }

    /**
     * Shuffle mode depends only on whether mShuffleContent passes DpsConstants.isValidString.
     */
    public boolean isShuffleMode() {
        return DpsConstants.isValidString(mShuffleContent);
    }

    @Override
    public void applyOtherInfo(String otherInfoStr) {
        super.applyOtherInfo(otherInfoStr);
        // The CustomInfo version does nothing; setOtherInfo does the parsing and keeps the text
        // and the map.
        setOtherInfo(otherInfoStr);
    }
}
