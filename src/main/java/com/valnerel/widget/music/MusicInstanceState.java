/*
 * Stores music widget state as static getters and setters over one preference store, reached
 * through CommonSharedPrefs. Each key constant pairs with one getter and one setter. A value that
 * was never written reads as false for booleans and as "unknown" for strings. MusicManager relies
 * on the "unknown" default to tell that the platform and link URI have not yet been loaded from
 * the assets config.
 */
package com.valnerel.widget.music;

import com.valnerel.config.CommonSharedPrefs;

public class MusicInstanceState {

	/**
	 * Every accessor in the class reads and writes this one store, so renaming it loses all values
	 * saved earlier.
	 */
	private static String MUSIC_PREF_NAME = "music_config";
	
	public static final String KEY_MUSIC_PLAY_STATE = "music_play_status";
	
	/**
	 * Defaults to false, so nothing autoplays until a configuration change saves a true value.
	 */
	public static boolean getMusicPlayStatus() {
		return CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.getBoolean(KEY_MUSIC_PLAY_STATE, false);
	}

	public static void setMusicPlayStatus(boolean status) {
		CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.putBoolean(KEY_MUSIC_PLAY_STATE, status);
	}
	
	public static final String KEY_MUSIC_PLATFORMNAME = "music_platformName";
	
	public static String getPlatformName() {
		return CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.getString(KEY_MUSIC_PLATFORMNAME, "unknown");
	}

	public static void setPlatformName(String status) {
		CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.putString(KEY_MUSIC_PLATFORMNAME, status);
	}
	
	public static final String KEY_LOW_MEMMORY_RESTART_STATUS = "lowmemmory_restart_status";
	
	public static boolean getLowMemmoryRestartStatus() {
		return CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.getBoolean(KEY_LOW_MEMMORY_RESTART_STATUS, false);
	}

	public static void setLowMemmoryRestartStatus(boolean value) {
		CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.putBoolean(KEY_LOW_MEMMORY_RESTART_STATUS, value);
	}
	
	public static final String KEY_MUSIC_LINKURI = "music_linkUri";
	
	public static String getMusicLinkUri() {
		return CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.getString(KEY_MUSIC_LINKURI, "unknown");
	}

	public static void setMusicLinkUri(String status) {
		CommonSharedPrefs.getInstance().usePrefs(MUSIC_PREF_NAME)
				.putString(KEY_MUSIC_LINKURI, status);
	}
}
