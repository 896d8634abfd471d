/*
 * Constants for the widget store: the relative paths of its config XML and image folder, the XML
 * tag and attribute names of a store item, the grid coordinates of the item slots, the shared
 * preference names, and one check for attribute values.
 */
package com.valnerel.widget.widgetgod.store;

import java.io.File;

/**
 * 桌面部件商店所需常量<p>
 * 持有部件商店中会用到的所有常量
 */
public class StoreConst {

    public static final String EMPTY = "";

    /**
     * With "/" as the separator this gives "widgets/config/GodWidgetStore.xml".
     */
    public static final String STORE_CONFIG_PATH = "widgets" + File.separator
            + "config" + File.separator + "GodWidgetStore.xml";

    /**
     * Ends with a separator, so an image name can be appended directly, e.g.
     * "widgets/res/godstore/" + name.
     */
    public static final String STORE_IMAGE_PATH = "widgets" + File.separator
            + "res" + File.separator + "godstore" + File.separator;

    /**
     * Tag and attribute names read from each item element of the store XML.
     */
    public static final String STORE_TAG_NAME_ITEM = "item";
    public static final String STORE_ITEM_ATTR_ID = "id";
    public static final String STORE_ITEM_ATTR_TITLE = "title";
    public static final String STORE_ITEM_ATTR_TITLE_COLOR = "titleColor";
    public static final String STORE_ITEM_ATTR_TITLE_ALPHA = "titleAlpha";

    public static final String STORE_ITEM_ATTR_TITLE_SHADOW_COLOR = "titleShadowColor";
    public static final String STORE_ITEM_ATTR_TITLE_SHADOW_DX = "titleShadowDx";
    public static final String STORE_ITEM_ATTR_TITLE_SHADOW_DY = "titleShadowDy";
    public static final String STORE_ITEM_ATTR_TITLE_SHADOW_RADIUS = "titleShadowRadius";

    public static final String STORE_ITEM_ATTR_REMOTE_URL = "remoteUrl";
    public static final String STORE_ITEM_ATTR_BACKGROUND_NAME = "backgroundName";
    public static final String STORE_ITEM_ATTR_IMAGE_NAME = "imageName";
    public static final String STORE_ITEM_ATTR_POSX = "posX";
    public static final String STORE_ITEM_ATTR_POSY = "posY";
    public static final String STORE_ITEM_ATTR_IS_SILENT = "isSilent";
    public static final String STORE_ITEM_ATTR_URI = "uri";

    /**
     * Slot coordinates use posX 0 to 1 and posY 0 to 2; the top slot has only the pair (0, 0),
     * while the other two rows have a left and a right slot.
     */
    public static final int STORE_TOP_POSX = 0;
    public static final int STORE_TOP_POSY = 0;

    public static final int STORE_CENTER_LEFT_POSX = 0;
    public static final int STORE_CENTER_LEFT_POSY = 1;
    public static final int STORE_CENTER_RIGHT_POSX = 1;
    public static final int STORE_CENTER_RIGHT_POSY = 1;

    public static final int STORE_BOTTOM_LEFT_POSX = 0;
    public static final int STORE_BOTTOM_LEFT_POSY = 2;
    public static final int STORE_BOTTOM_RIGHT_POSX = 1;
    public static final int STORE_BOTTOM_RIGHT_POSY = 2;


    public static final String SHARED_PREFS_COMMON_CONFIG = "godStoreConfig";
    /**
     * Five preference keys, indices 0 to 4, inside the godStoreConfig preferences file.
     */
    public static final String[] SHARED_PREFS_KEY_ITEM_ARRAY = new String[]{
            "godItemOne",
            "godItemTwo",
            "godItemThree",
            "godItemFour",
            "godItemFive"};

    /**
     * Treats the literal "none" like a missing value: null, "" and "none" give false, while any
     * other string, e.g. "a", gives true.
     */
    public static boolean isVailid(String str) {

        return (str != null && (!str.isEmpty()) && (!"none".equals(str)));
    }

}
