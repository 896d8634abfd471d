/*
 * Data holder for one parsed theme: the file names of its wallpapers, icon backgrounds,
 * foregrounds, masks and extra UI elements, and maps from components to icon names. The
 * collections are final and filled in place by other classes, which read them too; ThemeManager,
 * for example, takes the first wallpaper and checks the keys of iconNameHashMap.
 */
package com.valnerel.launcher3.theme;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeModel {

	public final static int VERSION_DEFAULT = 1;
	
	/**
	 * String constants naming the parts of a theme description.
	 */
	public static final String TAG_WALLPAPER = "wallpaper";
	
	public static final String TAG_ICONMASKLIST = "iconmasklist";
	public static final String TAG_ICONMASK = "iconmask";
	public static final String TAG_APP_ICON = "app_icon";
	public static final String TAG_NAVIGATION = "navigation";
	public static final String TAG_ICON_FGS = "icon_fgs";
	public static final String TAG_ICON_FG = "icon_fg";
	
	public static final String TAG_ICON_BG = "icon_bg";
	public static final String TAG_WIGET = "wiget";
	public static final String TAG_EXTRA_ELEMENT = "extraelement";
	public static final String TAG_VERSION = "version";
	
	/**
	 * version is an int that stays 0 unless set, so only a value above 1 counts as new: 2 gives
	 * true, 0 or 1 false.
	 */
	public boolean isNewThemeVersion(){
		return version > VERSION_DEFAULT;
	}	
	public String iconFg;
	public String name;	
	public String packageName;
	public int version;

	/**
	 * Each final map and list is created once per model and never reassigned, so anyone holding a
	 * reference sees later additions.
	 */
	public final HashMap<ComponentName, String> appIcons = new HashMap<ComponentName, String>();
	public final ArrayList<IconNameInfo> iconNameInfoList = new ArrayList<IconNameInfo>();
	
	public final List<String> wallpapers = new ArrayList<String>();
	
	public final List<String> iconBackgrounds = new ArrayList<String>();
	public final List<String> iconFgs = new ArrayList<String>();
	public final List<String> iconMaskList = new ArrayList<String>();
	
	/**
	 * Unlike the collections, navigation and extraElement can be reassigned, but they start as
	 * empty objects, so their fields read as null instead of throwing.
	 */
	public Navigation navigation = new Navigation();
	public final HashMap<String,IconMask> iconMasks = new HashMap<String,IconMask>();
	
	public final HashMap<String,String> wigetIcons = new HashMap<String ,String>();
	
	/**
	 * 主题下所有的ICONNAME信息
	 */
	public final HashMap<String,IconNameInfo> iconNameInfosHashMap = new HashMap<String,IconNameInfo>();
	/**
	 * iconNameHashMap用作判断是否主题图标
	 */
	public final HashMap<ComponentName,String> iconNameHashMap = new HashMap<ComponentName,String>();
	
	public static class ExtraElement {
		public String tab_bg;
		public String tab_normal;
		public String tab_selected_pressed;
		public String tab_selected;
		public String tab_unselected_pressed;
		public String folder_icon_bg;
		public String hilite_indication;
		public String normal_indication;
	}
	
	public ExtraElement extraElement = new ExtraElement();
	
	public static class Navigation {
		public String normal;
		public String selected;
	}	
	
	public static class IconMask {
		public String mask;
		public int x;
		public int y;
		public int w;
		public int h;
		public int end_x;
		public int end_y;
		public float degX;
		public float degY;
	}
	
	public static class Scence {
		public String size;
		public String background;
		public String board_icon;
		public String select_icon;
		public String press_button;
		public String normal_button;
		public String normal_indication;
		public String hilite_indication;
		
		public String xoffset;
		public String yoffset;
	}
	
	public static class SharedPreferencesThemeItemInfo{
		public String key;
		public String info;
	}
	
	/**
	 * componentNameList lets one icon name cover several components; isbind starts at 0.
	 */
	public static class IconNameInfo{
		public ArrayList<ComponentName> componentNameList = new ArrayList<ComponentName>();
		public String IconName ;
		public int isbind = 0;
	}
	
	public static class BindInfo{
		public String IconName;
		public int isbind = 0 ;
	}
}
