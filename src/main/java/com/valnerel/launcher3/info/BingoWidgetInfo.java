/*
 * Holds a launcher widget of type 1005, either an external one named by componentName or an
 * internal one named by layoutName. onAddToDatabase writes the intent, names and visibility as
 * columns, and CustomInfo adds the otherInfo text that buildOtherInfo makes from the display
 * settings. applyOtherInfo parses that text back with CustomInfo.getOtherInfoMap. The copy
 * constructor copies the plain fields and replays the otherInfo text, and the setters and getters
 * expose the grid position, span, container and type.
 */
package com.valnerel.launcher3.info;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valnerel.util.StringUtil;

import java.util.HashMap;

public class BingoWidgetInfo extends CustomInfo {
    public ComponentName componentName;
    public String widgetName;
    public String layoutName;
    public boolean isExternal;
    public String thumbName;

    public boolean isWeatherNeed;

    public String indicationIcon;
    public String indicationFocusIcon;

    /**
     * Stored as an int in otherInfo; isFullScreen treats any nonzero value as full screen.
     */
    public int isFullscreen;
    /**
     * Saved as a 1 or 0 column, not in otherInfo.
     */
    public boolean isVisible = true;
    public int viewType = 0;
    public int single = 0;
    public int fullscreenGravity = 0;
    public int orgScreen;
    public String widgetType = null;
    public boolean isSingleWidget = false;

    private static final String KEY_FULLSCREEN = "fullscreen";
    private static final String KEY_VIEW_TYPE = "viewType";
    private static final String KEY_SINGLE = "single";
    private static final String KEY_INDICATION_ICON = "indicationIcon";
    private static final String KEY_FS_GRAVITY = "fsGravity";
    private static final String KEY_ORG_SCREEN = "orgScreen";
    private static final String KEY_INDICATION_FOCUS_ICON = "indicationFocusIcon";
    private static final String KEY_WIDGET_TYPE = "widgetType";
    private static final String KEY_COMPOSITE_TYPE = "compositeType";

    public BingoWidgetInfo() {
        itemType = 1005;
    }

    /**
     * Shares the source's ComponentName reference rather than cloning it.
     */
    public BingoWidgetInfo(BingoWidgetInfo cloneInfo) {
        super(cloneInfo);
        this.componentName = cloneInfo.componentName;
        this.widgetName = cloneInfo.widgetName;
        this.layoutName = cloneInfo.layoutName;
        this.isExternal = cloneInfo.isExternal;
        this.title = cloneInfo.title;
        this.thumbName = cloneInfo.thumbName;
        this.itemType = cloneInfo.itemType;
        this.widgetType = cloneInfo.widgetType;
        this.isVisible = cloneInfo.isVisible;
        this.isSingleWidget = cloneInfo.isSingleWidget;
        this.isWeatherNeed = cloneInfo.isWeatherNeed;
        // Field initializers run after super(cloneInfo) has already applied the text and reset
        // viewType, single and fullscreenGravity to 0; replaying the text restores them.
        applyOtherInfo(cloneInfo.getOtherInfo());
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        Intent intent = new Intent();
        // componentName may be null for internal widgets, which then gives an intent with no
        // component.
        intent.setComponent(componentName);
        values.put("intent", intent.toUri(0));
        values.put("widgetName", widgetName);
        values.put("iconName", thumbName);
        values.put("layoutName", layoutName);
        // isExternal goes in as a Boolean, while isVisible is converted to 1 or 0 by hand.
        values.put("isExternal", isExternal);
        values.put("isVisible", isVisible ? 1 : 0);

    }

    @Override
    public void applyOtherInfo(String otherInfo) {
        // Resolves to CustomInfo.getOtherInfoMap; a null map, from empty text, leaves every field
        // as it was.
        HashMap<String, String> infoMap = getOtherInfoMap(otherInfo);
        if (infoMap != null) {
            // A missing value, or one that StringUtil.isInvalid rejects, becomes 0; any other
            // non-numeric text makes parseInt throw NumberFormatException.
            this.isFullscreen = StringUtil.isInvalid(infoMap.get(KEY_FULLSCREEN)) ? 0
                    : Integer.parseInt(infoMap.get(KEY_FULLSCREEN));
            this.viewType = StringUtil.isInvalid(infoMap.get(KEY_VIEW_TYPE)) ? 0
                    : Integer.parseInt(infoMap.get(KEY_VIEW_TYPE));
            this.single = StringUtil.isInvalid(infoMap.get(KEY_SINGLE)) ? 0
                    : Integer.parseInt(infoMap.get(KEY_SINGLE));

            this.indicationIcon = infoMap.get(KEY_INDICATION_ICON);

            this.indicationFocusIcon = infoMap.get(KEY_INDICATION_FOCUS_ICON);
            this.fullscreenGravity = StringUtil.isInvalid(infoMap.get(KEY_FS_GRAVITY)) ? 0
                    : Integer.parseInt(infoMap.get(KEY_FS_GRAVITY));
            this.orgScreen = StringUtil.isInvalid(infoMap.get(KEY_ORG_SCREEN)) ? 0 : Integer
                    .parseInt(infoMap.get(KEY_ORG_SCREEN));
            this.widgetType = infoMap.get(KEY_WIDGET_TYPE);
        }
    }

    /**
     * The numeric settings are always written, and the two icons and widgetType only when
     * non-null, so null round-trips as an absent key. For example, fullscreen 1, orgScreen 2 and
     * the rest 0 with no icons give "fullscreen=1,viewType=0,single=0,fsGravity=0,orgScreen=2,".
     */
    @Override
    public String buildOtherInfo() {
        StringBuffer infoBuffer = new StringBuffer();
        infoBuffer.append(newContent(KEY_FULLSCREEN, isFullscreen + "")).append(",");
        infoBuffer.append(newContent(KEY_VIEW_TYPE, viewType + "")).append(",");
        infoBuffer.append(newContent(KEY_SINGLE, single + "")).append(",");
        if (indicationIcon != null) {
            infoBuffer.append(newContent(KEY_INDICATION_ICON, indicationIcon)).append(",");
        }
        infoBuffer.append(newContent(KEY_FS_GRAVITY, fullscreenGravity + "")).append(",");
        infoBuffer.append(newContent(KEY_ORG_SCREEN, orgScreen + "")).append(",");
        if (indicationFocusIcon != null) {
            infoBuffer.append(newContent(KEY_INDICATION_FOCUS_ICON, indicationFocusIcon)).append(",");
        }
        if (widgetType != null) {
            infoBuffer.append(newContent(KEY_WIDGET_TYPE, widgetType)).append(",");
        }
        return infoBuffer.toString();
    }

    @Override
    public String toString() {
        if (isExternal) {
            return "external bingoWidget:" + componentName;
        } else {
            return "internal bingoWidget:" + layoutName;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    /**
     * Also sets the minimum span, so the minimum always equals the span set here; setSpanY does
     * the same.
     */
    public void setSpanX(int spanX) {
        this.spanX = spanX;
        this.minSpanX = spanX;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
        this.minSpanY = spanY;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public  void setContainer(int container) {
        this.container = container;
    }

    public void setComponent(ComponentName component) {
        this.componentName = component;
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public long getContainer() {
        return container;
    }

    public long getItemType() {
        return itemType;
    }

    public long getItemId() {
        return id;
    }

    public String getThumbName() {
        return thumbName;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    /**
     * Internal widgets return a fixed string, not a package name; external ones return the
     * component's package, or null when there is no component.
     */
    public String getPackageName() {
        if (!isExternal)
            return "you know who i am.";
        return componentName != null ? componentName.getPackageName() : null;
    }

    public boolean isFullScreen() {
        return isFullscreen != 0;
    }

    public static final int COMPOSITE_TYPE_PARENT = 0;
    public static final int COMPOSITE_TYPE_CHILD = 1;
    public static final int WIDGET_DISPLAY = 1;
    public static final int WIDGET_HIDE = 0;
}
