/*
 * Loads a launcher theme into a ThemeModel. init picks a source: a non-empty uiStorePath goes
 * through initThemeFormUIStore, and anything else goes through initDefaultTheme. Both loaders hand
 * APK_PATH_ACTIVE to ThemeFileTools, add the files-directory copy to an AssetManagerCompat, then
 * read theme.xml with parseThemeFromXml and info.xml with parseInfoFromXml. parseThemeFromXml also
 * merges app_icon mappings from a launcher config XML. The model is kept in themeModel for
 * getThemeModel, and init must run first because only it sets mcontext, which the loaders read.
 */
package com.valnerel.launcher3.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.valnerel.launcher3.theme.ThemeModel.IconMask;
import com.valnerel.launcher3.theme.ThemeModel.IconNameInfo;
import com.valnerel.util.BingoXmlParser;
import com.valnerel.util.BingoXmlParser.BingoXmlTag;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeAdapter {

	/**
	 * Source path that both loaders pass to ThemeFileTools.retrieveApkFromAssets when the default
	 * theme is wanted.
	 */
	private static final String DEFAULT_PATH = "theme/default.thm";
	
	/**
	 * Entry opened from inside the loaded theme package, not from the app's own assets.
	 */
	private static final String THEME_NAME = "theme.xml";
	/**
	 * File name under getFilesDir() that is passed to ThemeFileTools and then added as an asset
	 * path.
	 */
	public static final String APK_PATH_ACTIVE = "launcher.theme";
	private ThemeModel themeModel = null;
	private Context mcontext = null;
	/**
	 * Launcher config asset that parseLauncherConfigXml reads when system/valnerel/theme.xml does
	 * not exist.
	 */
	private static final String ASSET_THEME_XML = "theme/theme.xml";
	/**
	 * Asset that parseExternalThemeForIcon reads for extra component-to-icon mappings.
	 */
	private static final String EXTERNAL_XML_PATH = "theme/theme_external_icon.xml";
	
	private static final String UISTORE_PACKAGE_NAME = "com.android.bguistore";
	private static final String LAUNCHER_PACKAGE_NAME = "com.airui.launcher";
	
	/**
	 * A package name equal to this value makes initThemeFormUIStore load the default theme instead
	 * of calling loadFromOtherApp.
	 */
	private static final String DEFAULT_RECEIVER_PATH = "ValnerelLauncher";
	
	public ThemeAdapter() {
		
	}
	
	/**
	 * mcontext is assigned before initThemeInfo because the loaders and parseLauncherConfigXml
	 * read the field, not the passed context.
	 */
	public void init(Context context,String uiStorePath) {
		mcontext = context;
		initThemeInfo(context,uiStorePath);
	}
	
	//初始化默认主题，将主题apk从assets拷贝到应用文件目录
	private void initDefaultTheme(Context context) {
		String defaultPath = DEFAULT_PATH;
		boolean suc = true;
		ThemeFileTools themeFileManager = new ThemeFileTools();
		// The AssetManagerCompat loads this files-directory path, not defaultPath.
		String defaultThemePath = context.getFilesDir()+"/"+APK_PATH_ACTIVE;
		
		// When the system override file exists, the four-argument retrieveApkFromAssets is tried
		// first. If that fails or the file is absent, the three-argument form runs, so suc
		// reflects the last attempt.
		File custom = new File("system/valnerel/default.thm");
		if(custom.exists()){
			suc = themeFileManager.retrieveApkFromAssets(mcontext,defaultPath,APK_PATH_ACTIVE,true);
		}
		if(!suc || !custom.exists()) {
			suc = themeFileManager.retrieveApkFromAssets(mcontext,defaultPath,APK_PATH_ACTIVE);
		}
		if(suc) {
			AssetManagerCompat assmgr = new AssetManagerCompat();
			assmgr.addAssetPath(defaultThemePath);
			// If the AssetManagerCompat could not be built, getAssetManager is null, the open call
			// inside parseThemeFromXml fails within its try, and themeModel becomes null.
			// parseInfoFromXml ignores a null model, and nothing is written to ThemeDatabase on
			// this path.
			themeModel = parseThemeFromXml(assmgr.getAssetManager());
			parseInfoFromXml(assmgr.getAssetManager(),themeModel);
		}
	}
	
	/**
	 * Loads a theme by package name. DEFAULT_RECEIVER_PATH reloads the default theme with the same
	 * retrieval steps as initDefaultTheme, and any other name goes through loadFromOtherApp. On
	 * success the package is parsed and the ThemeDatabase contents are replaced.
	 */
	public void initThemeFormUIStore(String packageName) {
		String defaultPath = DEFAULT_PATH;
		String defaultThemePath = mcontext.getFilesDir()+"/"+APK_PATH_ACTIVE;
		AssetManagerCompat assmgr = new AssetManagerCompat();
		boolean result = false;
		ThemeFileTools themeFileTools = new ThemeFileTools();
		// packageName must be non-null here; init only passes non-empty values.
		if(packageName.equals(DEFAULT_RECEIVER_PATH)){
			File custom = new File("system/valnerel/default.thm");
			if(custom.exists()){
				result = themeFileTools.retrieveApkFromAssets(mcontext,defaultPath,APK_PATH_ACTIVE,true);
			}
			if(!result || !custom.exists()){
				result = themeFileTools.retrieveApkFromAssets(mcontext,defaultPath,APK_PATH_ACTIVE);
			}
		}else{
			result = themeFileTools.loadFromOtherApp(mcontext, packageName);
		}
		if(result) {
			assmgr.addAssetPath(defaultThemePath);
			themeModel = parseThemeFromXml(assmgr.getAssetManager());
			// A failed theme.xml parse returns before the database is touched, so stored theme
			// data stays, although themeModel is now null.
			if(themeModel == null) {
				return;
			}
			parseInfoFromXml(assmgr.getAssetManager(),themeModel);
			
			// Icon-name rows and shared preferences are deleted before addThemeModelToDatabase, so
			// the new model is written after the old entries are removed.
			ThemeDatabase mThemeDataManager = new ThemeDatabase(mcontext);
			mThemeDataManager.deleteAllIconNameInfoFromDatabase(mcontext);
			mThemeDataManager.deleteAllSharedPreferences();
			mThemeDataManager.addThemeModelToDatabase(themeModel,mcontext);
		}
	}

	/**
	 * Returns null when init has not run or the package cannot be found; NameNotFoundException is
	 * swallowed.
	 */
	private Context getOtherPackageContext(String packageName) {
		Context ctx = null;
		if(mcontext != null) {
			try {
				ctx = mcontext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return ctx;
	}
	
	/**
	 * Always resolves UISTORE_PACKAGE_NAME, whatever packageName is passed.
	 */
	private Context getUIStorePackageContext(String packageName) {
		return getOtherPackageContext(UISTORE_PACKAGE_NAME);
	}
	
	public ThemeModel getThemeModel() {
		return themeModel;
	}
	
	private void initThemeInfo(Context context,String uiStorePath) {
		// A null or empty uiStorePath selects the bundled default theme.
		if(uiStorePath != null && !uiStorePath.equals("") ){
			initThemeFormUIStore(uiStorePath);
		} else {
			initDefaultTheme(context);
		}
	}
	
	/**
	 * Reads theme.xml from the given AssetManager into a new ThemeModel. It visits each tag that
	 * getAllTags returns and fills the model field that matches each known tag name; other names
	 * are skipped. Any exception, such as a missing entry or a non-numeric iconmask value, makes
	 * it return null.
	 */
	public ThemeModel parseThemeFromXml(AssetManager assmgr) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();  
			final String THEME_XML = THEME_NAME;
			InputStream is = assmgr.open(THEME_XML);
	        parser.setInput(is, "utf-8");
			
			ThemeModel theme = new ThemeModel();
			BingoXmlParser bingoParser = new BingoXmlParser(THEME_XML);
			bingoParser.parseXml(parser);
			BingoXmlTag[] allTags = bingoParser.getAllTags();
			
			for(BingoXmlTag tag : allTags) {
				if("app_icon".equals(tag.tagName)){
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");
					String cpIconName = "";
					IconNameInfo iconNameInfo = null;
					for(BingoXmlTag subTag : subTagList) {
						String pack = subTag.getTagAttribute("package");
						String activity = subTag.getTagAttribute("activity");
						String iconName = subTag.text;
						// Items missing the package attribute, the activity attribute or text are
						// dropped.
						if(pack != null && activity != null && iconName != null) {
							// Consecutive items with the same text share one IconNameInfo. For
							// example, items A and B named "phone" followed by C named "sms" give
							// two entries: phone with [A, B] and sms with [C]. A name that
							// reappears after a different one gets a second IconNameInfo, and the
							// map keeps the later one.
							if(!cpIconName.equals(iconName)){
								cpIconName = iconName;
								iconNameInfo = new IconNameInfo();
								iconNameInfo.IconName = iconName;
								iconNameInfo.componentNameList.add(new ComponentName(pack, activity));
								theme.iconNameInfoList.add(iconNameInfo);
								theme.iconNameInfosHashMap.put(iconName, iconNameInfo);
							}else{
								iconNameInfo.componentNameList.add(new ComponentName(pack, activity));
							}
							// Each component maps to its icon name, and a repeated component keeps
							// the last name seen.
							theme.iconNameHashMap.put(new ComponentName(pack, activity), iconName);
						}
					}
				}
				else if("wallpaper".equals(tag.tagName)){
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");
					for(BingoXmlTag subTag : subTagList) {
						String wallpaperName = subTag.text;
						// Items without text are skipped, and the list keeps the XML order.
						if(wallpaperName != null) {
							theme.wallpapers.add(wallpaperName);
						}
					}
				} else if("icon_bg".equals(tag.tagName)) {
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");
					for(BingoXmlTag subTag : subTagList) {
						String iconBgName = subTag.text;
						if(iconBgName != null) {
							theme.iconBackgrounds.add(iconBgName);
						}
					}
				} else if("icon_fg".equals(tag.tagName)) {
					// icon_fg takes the tag's own text, while icon_fgs collects item children. A
					// later icon_fg tag overwrites an earlier one.
					theme.iconFg = tag.text;
				} else if("navigation".equals(tag.tagName)) {
					// Only direct children are read, and a later normal or selected child
					// overwrites an earlier one.
					BingoXmlTag[] subTagList = tag.subTagArray;	
					if(subTagList != null) {
						for(BingoXmlTag subTag : subTagList) {
							if("normal".equals(subTag.tagName)) {
								theme.navigation.normal = subTag.text;
							} else if("selected".equals(subTag.tagName)) {
								theme.navigation.selected = subTag.text;
							}
						}
					}
				} else if("iconmask".equals(tag.tagName)) {
					IconMask iconMask = new IconMask();
					BingoXmlTag[] subTagList = tag.subTagArray;	
					if(subTagList != null) {
						for(BingoXmlTag subTag : subTagList) {
							if("theme_icon_mask".equals(subTag.tagName)) {
								iconMask.mask = subTag.text;
							} else if("theme_icon_mask_scale_x".equals(subTag.tagName)) {
								// Integer.parseInt and Float.parseFloat throw on missing or
								// non-numeric text, which ends the whole parse with a null result.
								iconMask.x = Integer.parseInt(subTag.text);
							} else if("theme_icon_mask_scale_y".equals(subTag.tagName)) {
								iconMask.y = Integer.parseInt(subTag.text);
							} else if("theme_icon_mask_scale_w".equals(subTag.tagName)) {
								iconMask.w = Integer.parseInt(subTag.text);
							} else if("theme_icon_mask_scale_h".equals(subTag.tagName)) {
								iconMask.h = Integer.parseInt(subTag.text);
							} else if("theme_icon_mask_deg_x".equals(subTag.tagName)) {
								iconMask.degX = Float.parseFloat(subTag.text);
							} else if("theme_icon_mask_deg_y".equals(subTag.tagName)) {
								iconMask.degY = Float.parseFloat(subTag.text);
							} else if("theme_icon_mask_scale_end_x".equals(subTag.tagName)) {
								iconMask.end_x = Integer.parseInt(subTag.text);
							} else if("theme_icon_mask_scale_end_y".equals(subTag.tagName)) {
								iconMask.end_y = Integer.parseInt(subTag.text);
							}
						}
					}
					// A mask without a name attribute is stored under "default", and a second mask
					// with the same name replaces the first.
					String name = tag.getTagAttribute("name");
					if(name == null || name.length() == 0) {
						name = "default";
					}
					theme.iconMasks.put(name, iconMask);
				} else if("wiget".equals(tag.tagName)) {
					// Maps each item's name attribute to its text; items lacking either are
					// skipped.
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");	
					for(BingoXmlTag subTag : subTagList) {
						String name = subTag.getTagAttribute("name");
						String iconName = subTag.text;
						if(name != null && iconName != null) {
							theme.wigetIcons.put(name, iconName);
						}
					}
				} else if("extraelement".equals(tag.tagName)) {
					// Each known child name sets the matching extraElement field, and other
					// children are ignored.
					BingoXmlTag[] subTagList = tag.subTagArray;
					if(subTagList != null) {
						for(BingoXmlTag subTag : subTagList) {
							if("normal_indication".equals(subTag.tagName)) {
								theme.extraElement.normal_indication = subTag.text;
							} else if("hilite_indication".equals(subTag.tagName)) {
								theme.extraElement.hilite_indication = subTag.text;
							}else if("tab_bg".equals(subTag.tagName)){
								theme.extraElement.tab_bg = subTag.text;
							}else if("tab_normal".equals(subTag.tagName)){
								theme.extraElement.tab_normal = subTag.text;
							}else if("tab_selected".equals(subTag.tagName)){
								theme.extraElement.tab_selected = subTag.text;
							}else if("tab_unselected_pressed".equals(subTag.tagName)){
								theme.extraElement.tab_unselected_pressed = subTag.text;
							}else if("tab_selected_pressed".equals(subTag.tagName)){
								theme.extraElement.tab_selected_pressed = subTag.text;
							}else if("folder_icon_bg".equals(subTag.tagName)){
								theme.extraElement.folder_icon_bg = subTag.text;
							}
						}
					}
				} else if("icon_fgs".equals(tag.tagName)) {
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");	
					for(BingoXmlTag subTag : subTagList) {
						String iconFgName = subTag.text;
						if(iconFgName != null) {
							theme.iconFgs.add(iconFgName);
						}
					}
				} else if("iconmasklist".equals(tag.tagName)) {
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");	
					for(BingoXmlTag subTag : subTagList) {
						String iconFgName = subTag.text;
						if(iconFgName != null) {
							theme.iconMaskList.add(iconFgName);
						}
					}
				}
			}
			is.close();
			// The launcher config is merged after the package's entries, so its mappings are
			// applied on top of them.
			parseLauncherConfigXml(theme);
			return theme;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Merges app_icon entries into theme from system/valnerel/theme.xml when that file exists,
	 * otherwise from the app's ASSET_THEME_XML asset. Unlike parseThemeFromXml, it reuses an
	 * IconNameInfo already registered under a name, and its iconNameHashMap entries replace the
	 * package's for the same component. An error partway through leaves theme partly updated.
	 */
	private void parseLauncherConfigXml(ThemeModel theme) {
		AssetManager assmgr = mcontext.getAssets();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();  
			
			InputStream is;
			File systemFile = new File("system/valnerel/theme.xml");
			if(systemFile.exists()){
				FileInputStream fin = new FileInputStream(systemFile);
				is = new BufferedInputStream(fin);
			}
			else{
				is = assmgr.open(ASSET_THEME_XML);
			}
	        parser.setInput(is, "utf-8");
			
			// The label passed to BingoXmlParser is ASSET_THEME_XML even when the system file is
			// the one read.
			BingoXmlParser bingoParser = new BingoXmlParser(ASSET_THEME_XML);
			bingoParser.parseXml(parser);
			BingoXmlTag[] allTags = bingoParser.getAllTags();
			for(BingoXmlTag tag : allTags) {
				if("app_icon".equals(tag.tagName)){
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");
					String cpIconName = "";
					IconNameInfo iconNameInfo = null;
					for(BingoXmlTag subTag : subTagList) {
						String pack = subTag.getTagAttribute("package");
						String activity = subTag.getTagAttribute("activity");
						String iconName = subTag.text;
						if(pack != null && activity != null && iconName != null) {
							if(!cpIconName.equals(iconName)){
								cpIconName = iconName;
								// Looking the name up first means a name already defined by the
								// theme package gets these components appended to its existing
								// IconNameInfo, instead of a new list entry.
								iconNameInfo = theme.iconNameInfosHashMap.get(iconName);
								if(iconNameInfo==null){
									iconNameInfo = new IconNameInfo();
									theme.iconNameInfoList.add(iconNameInfo);
								}
								iconNameInfo.IconName = iconName;
								iconNameInfo.componentNameList.add(new ComponentName(pack, activity));
								theme.iconNameInfosHashMap.put(iconName, iconNameInfo);
							}else{
								iconNameInfo.componentNameList.add(new ComponentName(pack, activity));
							}
							theme.iconNameHashMap.put(new ComponentName(pack, activity), iconName);
						}
					}
				}
			}
			is.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		
	}
	/**
	 * Adds app_icon mappings from the context's EXTERNAL_XML_PATH asset into map and returns it,
	 * creating a new map when null is passed. Existing keys are overwritten, and on an error the
	 * map is returned with whatever was added before the failure.
	 */
	public HashMap<ComponentName, String> parseExternalThemeForIcon(Context context,HashMap<ComponentName,String> map) {
		InputStream is = null;
		if(map == null)
			map = new HashMap<ComponentName, String>();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();  
			final String THEME_XML = EXTERNAL_XML_PATH;
			is = context.getAssets().open(THEME_XML);
	        parser.setInput(is, "utf-8");
			
			BingoXmlParser bingoParser = new BingoXmlParser(THEME_XML);
			bingoParser.parseXml(parser);
			BingoXmlTag[] allTags = bingoParser.getAllTags();
			
			for(BingoXmlTag tag : allTags) {
				if("app_icon".equals(tag.tagName)){
					ArrayList<BingoXmlTag> subTagList = tag.findTagsByName("item");
					for(BingoXmlTag subTag : subTagList) {
						String pack = subTag.getTagAttribute("package");
						String activity = subTag.getTagAttribute("activity");
						String iconName = subTag.text;
						if(pack != null && activity != null && iconName != null) {
							map.put(new ComponentName(pack, activity), iconName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			// The stream is closed here whether parsing succeeded or threw.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * Sets theme.name from the title text and theme.version from the version text in info.xml, and
	 * does nothing for a null theme. A missing or non-numeric version makes parseInt throw after
	 * name is already set, so version is left unchanged.
	 */
	public void parseInfoFromXml(AssetManager assmgr,ThemeModel theme) {
		if(theme != null) {
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();  
				final String INFO_XML = "info.xml"; 
				InputStream is = assmgr.open(INFO_XML);
		        parser.setInput(is, "utf-8");
				
				BingoXmlParser bingoParser = new BingoXmlParser(INFO_XML);
				bingoParser.parseXml(parser);
				String title = bingoParser.getTextByName("title");
				theme.name = title;
				String version = bingoParser.getTextByName("version");
				theme.version = Integer.parseInt(version);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
