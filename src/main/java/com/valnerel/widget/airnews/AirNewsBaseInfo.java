/*
 * Base type for news-list items, either a news item or an ad, tagged with an int type code. Static
 * factories choose the subclass from the "info_type" cursor column or from an explicit code, and
 * subclasses supply setupView and getContentValues. Each item also holds a map of extra string
 * pairs. mapToString writes such pairs as comma-separated key=value text, and getOtherInfoMap
 * parses that text back into a map.
 */
package com.valnerel.widget.airnews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public abstract class AirNewsBaseInfo {
	/**
	 * Int encoding of booleans used by booleanToInt and intToBoolean.
	 */
	public static final int TRUE 	= 1;
	public static final int FALSE 	= 0;
	
	/**
	 * Type codes, matched against the "info_type" column in createAirNewsInfo.
	 */
	public static final int TYPE_NEWS 		= 0;
	public static final int TYPE_ADV_GOOGLE = 1;
	public static final int TYPE_ADV_FACEBOOK = 2;
	
	// info type
	protected int mInfoType; 
	// other info
	protected HashMap<String, String> mOtherInfo = new HashMap<String, String>();
	
	/**
	 * Only this constructor sets the type. The JSON and cursor constructors leave mInfoType at
	 * Java's default 0, which also equals TYPE_NEWS.
	 */
	public AirNewsBaseInfo() {
		mInfoType = TYPE_NEWS;
	}
	
	public AirNewsBaseInfo(JSONObject object) {
	}
	
	public AirNewsBaseInfo(Cursor cursor) {
	}
	
	public int getInfoType() {
		return mInfoType;
	}

	public void setInfoTyple(int type) {
		this.mInfoType = type;
	}
	
	public abstract void setupView(Context context, AirNewsRowViewHolder holder);
	
	/**
	 * Decided by the runtime class alone; the type code is read but does not affect the result.
	 */
	public static boolean isAirNewsInfo(AirNewsBaseInfo info) {
		info.getInfoType();
		return (info instanceof AirNewsNewsInfo);
	}
	
	/**
	 * True for any AirNewsAdvInfo instance, or for any info whose code is one of the two ad codes.
	 */
	public static boolean isAirNewsADVInfo(AirNewsBaseInfo info) {
		return (info instanceof AirNewsAdvInfo) || (info.getInfoType() == AirNewsBaseInfo.TYPE_ADV_FACEBOOK) 
												|| (info.getInfoType() == AirNewsBaseInfo.TYPE_ADV_GOOGLE); 
	}
	
	/**
	 * An unknown code yields null, so callers must check the result.
	 */
	public static AirNewsBaseInfo createAirNewsInfo(Cursor cursor) {
		AirNewsBaseInfo airNewsInfo = null;
		int infoType = cursor.getInt(cursor.getColumnIndex("info_type"));
		switch (infoType) {
		case TYPE_ADV_FACEBOOK:
		case TYPE_ADV_GOOGLE:
			airNewsInfo = new AirNewsAdvInfo(cursor);
			break;
		case TYPE_NEWS:
			airNewsInfo = new AirNewsNewsInfo(cursor);
			break;
		default:
			break;
		} 
		return airNewsInfo;
	}
	
	public static AirNewsBaseInfo createAirNewsInfo(JSONObject object, int infoType) {
		AirNewsBaseInfo airNewsInfo = null;
		switch (infoType) {
		case TYPE_ADV_GOOGLE:
		case TYPE_ADV_FACEBOOK:
			airNewsInfo = new AirNewsAdvInfo(object);
			break;
		case TYPE_NEWS:
			airNewsInfo = new AirNewsNewsInfo(object);
			break;
		default:
			break;
		} 
		 
		return airNewsInfo;
	}
	
	protected String buildOtherInfo() {
		return null;
	}
	
	/**
	 * Pairs keys and values by position up to the shorter list and ends every entry with a comma.
	 * For example, keys [a,b,c] and values [1,2] give "a=1,b=2,". A null or empty list gives null.
	 */
	public static String mapToString(ArrayList<String> keys, ArrayList<String> values) {
		StringBuffer buffer = new StringBuffer();
		int len = 0;
		String result = null;
		if(keys != null && values != null && keys.size() != 0 && values.size() != 0) {
			if(keys.size() > values.size()){
				len = values.size();
			} else {
				len = keys.size();
			}
			for (int index = 0; index < len; index++) {
				String key = keys.get(index);
				String value = values.get(index);
				buffer.append(newContent(key, value)).append(",");
			}
			result = buffer.toString();
		}
		return result;
	}
	
	public int booleanToInt(boolean bool) {
		return bool ? TRUE : FALSE;
	}
	
	/**
	 * Only 1 maps to true; any other value, such as 2, gives false.
	 */
	public boolean intToBoolean(int value) {
		return value == TRUE;
	}
	
	public static String newContent(String key, String value) {
		return key  + "=" + value; 
	}
	protected boolean isNull(String src) {
		return  src == null || src.length() <= 0;
	}
	public abstract ContentValues getContentValues(Context context);
	
	/**
	 * Each split piece goes on its own line and is parsed by Properties, so pieces a=1 and b=2
	 * give {a=1, b=2}. Properties also treats ':' as a separator and skips lines starting with #
	 * or !. Null or empty input, an empty split, or a read error returns null.
	 */
	public static HashMap<String, String> getOtherInfoMap(String others) {
		if (others != null && others.length() > 0) {
			String[] infos = AirNewsUtil.splitArray(others, ",");
			if (infos != null && infos.length != 0) {
				StringBuffer substr = new StringBuffer();
				for (String line : infos) {
					substr.append(line).append("\n");
				}
				HashMap<String, String> map = new HashMap<String, String>();
				StringReader reader = new StringReader(substr.toString());
				Properties props = new Properties();
				try {
					props.load(reader);
					Enumeration<?> enumeration = props.propertyNames();
					while (enumeration.hasMoreElements()) {
						String key = (String) enumeration.nextElement();
						String value = props.getProperty(key);
						map.put(key , value);
					}
					return map;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public HashMap<String, String> getOtherInfo() {
		return mOtherInfo;
	}
	
	public String getOtherInfo(String key) {
		return mOtherInfo.containsKey(key) ? mOtherInfo.get(key) : null;
	}
	
	/**
	 * Replaces any existing value for the key.
	 */
	public void setOtherInfo(String key, String value) {
		if (mOtherInfo.containsKey(key)) {
			mOtherInfo.remove(key);
		}
		mOtherInfo.put(key, value);
	}
	
	/**
	 * A null parse result leaves the current map in place. Otherwise the whole map is replaced,
	 * which drops earlier keys.
	 */
	public void setOtherInfo(String others) {
		HashMap<String, String> map = getOtherInfoMap(others);
		if (map != null) {
			mOtherInfo = map;
		}
	}
}
