/*
 * Holds one city's three-day weather record and converts it between forecast objects, database
 * cursor rows and drawable resource ids. addWeather builds a CityItem from a YahooCity through
 * initCityItem. If no stored city shares its city_code, the item is inserted through
 * WeatherProvider. Otherwise it takes over that row's id and isDefault, updates the row and saves
 * the row's list position as "default_screen". readItemFromDb fills an item from a cursor using
 * the column-name constants, and getWeatherType maps a condition string to a type number that the
 * getWeatherBitMapResourceImg overloads turn into drawable ids by name.
 */
package com.valnerel.weather2s2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import cn.net.valnerel.weather.model.YahooCity;

import com.valnerel.launcher3.R;
import com.valnerel.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CityItem {
	/**
	 * Name of the SharedPreferences file where setPreviousScreen writes "default_screen".
	 */
	public static final String STORE_NAME = "Settings";
	public static final long VALIDTIME_ZERO = 0;
	public static final int DEFAULT_ID  = -1;
	/**
	 * Added to the fetch time in initCityItem; 1000*60*60*36 = 129,600,000, so an item fetched at
	 * time t gets validTime t + 129,600,000.
	 */
	private static final long VALIDTIMEOFFSET = (1000 * 60 * 60 * 36); // 36 hours in milliseconds
	/**
	 * Column names that readItemFromDb looks up with getColumnIndexOrThrow, so a column missing
	 * from the cursor makes that read throw.
	 */
	public static final String CITYNAME = "city_name";
	public static final String CITYCODE = "city_code";
	public static final String PROVINCENAME = "province_name";
	public static final String FIRSTPINYIN = "firstpinyin";
	public static final String FULLPINYIN = "fullpinyin";
    public static final String _ID = "_id";  
    public static final String WEATHER_TYPE = "weather_type";
    public static final String DATE = "date";
    public static final String IMGTITLE1 = "img_title1";
    public static final String IMGTITLE2 = "img_title2";
    public static final String IMGTITLE3 = "img_title3";
    public static final String LUNAR = "lunar";
    public static final String SUGGEST = "suggest";
    public static final String ISDEFAULT = "isdefault";
    public static final String TEMPD1 = "temp_d1";
    public static final String TEMPD2 = "temp_d2";
    public static final String TEMPD3 = "temp_d3";
    public static final String WEATHERD1 = "weather_d1";    
    public static final String WEATHERD2 = "weather_d2";
    public static final String WEATHERD3 = "weather_d3";
    public static final String WINDD1 = "wind_d1";
    public static final String WINDD2 = "wind_d2";
    public static final String WINDD3 = "wind_d3";
    public static final String VALIDTIME = "valid_time";
    /**
     * Keys passed as uiStyle to getWeatherBitMapResourceImg; UI_STYLE_S1, null and any unknown key
     * keep the default s1_widget_bg_ and widget_icon_ prefixes.
     */
    public static final String UI_STYLE_S1 = "styleS1";
    public static final String UI_STYLE_S2 = "styleS2";
    public static final String UI_STYLE_S3 = "styleS3";
    public static final String UI_STYLE_MANAGE = "styleManage";
    public static final String UI_STYLE_DETAIL = "styleDetail"; 
    
    
    private static final String WEATHERHTTPURL = "http://weather.example/weather/ws?cc=";
    /**
     * Filled and returned by the six-argument getWeatherBitMapResourceImg when the caller passes a
     * null Background, so all such callers share this one object and each call overwrites the
     * previous ids.
     */
    private static Background mBg = new Background();
    
    public String city_name;
    public int city_code;
    public String mProvinceName;
    public int mWeatherType; //index value of weather, see this.getWeatherType
    public String mDate;
    public int	mImgTitle1;
    public int	mImgTitle2;
    public int	mImgTitle3;
    public String mLunar;
    public String mSuggest;
    public String mTemp1;
    public String mTemp2;
    public String mTemp3;
    public String mWeather1;
    public String mWeather2;
    public String mWeather3;
    public String mWind1;
    public String mWind2;
    public String mWind3;
    public int isDefault;
    /**
     * Stays DEFAULT_ID (-1) until replaceWeather copies a matching stored item's id or
     * readItemFromDb reads the _ID column.
     */
    public long id = DEFAULT_ID;
    /**
     * Epoch milliseconds; initCityItem sets it to the current time plus VALIDTIMEOFFSET.
     */
    public long validTime;
    
    
    /**
     * Drawable resource ids; each is 0 when getDynamicResId finds no drawable with the built name.
     */
    public static class Background {
		public int bgId;
		public int iconId;
		public Background() {
			this.bgId = 0;
			this.iconId = 0;
		}
	}

    public CityItem() {
    	
    }
    
    public CityItem(String aCityName,int aCityCode) {
    	this.city_name = aCityName;
    	this.city_code = aCityCode;
    }

    public String toString() {
      String str = "CityItem(";
      str += "city_name:" + city_name;
      str +=" city_code:" + city_code;
      str +=" mTemp1:" + mTemp1;
      str +=" mDate:" + mDate;
      str +=" mWeather1:" + mWeather1;
      str +=" isDefault:" + isDefault;
      str += ")";
      return str;
    }
    
    /**
     * Two items match when both city_code and city_name agree; addWeather's indexOf depends on
     * this comparison.
     */
    public boolean equals(Object object) {
    	boolean equal = false;
    
    	if (object != null) {
    		CityItem obj = (CityItem)object;
    		if (this.city_code == obj.city_code && this.city_name.equals(obj.city_name)) {
    			equal = true;
    		}
    	}
    	
    	return equal;
	}


    
    public static void addWeather(Context context, YahooCity weather) {
    	// The fresh item has no row id yet; replaceWeather supplies one when a stored city has the
    	// same code.
    	CityItem initWeather = initCityItem(context, weather);
    	
    	//if replace the the city weather's content(same cityName and cityCode), else add to db
    	ArrayList<CityItem> existWeatherList = WeatherProvider.getExistedCity(false);
    	if (!replaceWeather(initWeather, existWeatherList)) {
    		WeatherProvider.addWeather(initWeather);
    	} else {
    		WeatherProvider.updateWeather(context, initWeather);
    		// replaceWeather has put initWeather itself at the matched index, so indexOf finds
    		// that position, which becomes the saved default screen.
    		CityItem.setPreviousScreen(context, existWeatherList.indexOf(initWeather));
    	}
    }
    
    //set now added item as default show
    private static void setPreviousScreen(Context context, int aScreen) {
    	// Mode 0 is MODE_PRIVATE; commit writes synchronously.
    	SharedPreferences settings = context.getSharedPreferences(STORE_NAME, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("default_screen", aScreen);
    	editor.commit();
    }
    
    /**
     * Returns false when no stored item shares the city_code. Otherwise copies that item's id and
     * isDefault into initWeather and swaps initWeather into the list at the same index, so the
     * caller can update the row and look up its position.
     */
    private static boolean replaceWeather(CityItem initWeather, ArrayList<CityItem> existWeatherList) {
    	boolean replaced = true;    	
    	int index = findCityItemIndex(initWeather.city_code, existWeatherList);
    	//if no the same city_code item,then add new item to db
    	if (index == -1) {
    		replaced = false;
    	} else {
    		initWeather.id = existWeatherList.get(index).id;
    		initWeather.isDefault = existWeatherList.get(index).isDefault;
    		existWeatherList.remove(index);
    		existWeatherList.add(index, initWeather);
    	}
    
    	return replaced;
    }

    /**
     * Linear scan for the first matching city_code; with stored codes [101, 205] and cityCode 205
     * it returns 1, and with no match it returns -1.
     */
    private static int findCityItemIndex(int cityCode, ArrayList<CityItem> existWeatherList) {
    	int index = 0;
    	for(CityItem item: existWeatherList) {
    		if (item.city_code == cityCode) {
    			return index;
    		}
    		index++;
    	}
    	
    	return -1;
    }
    
    //init the corresponding variable
    public static CityItem initCityItem(Context context, YahooCity weather) {
    	
    	// Fills code, name, date, weather type and, for each of the three days, a "high℃~low℃"
    	// string and a condition key. For example, high 30 and low 22 give "30℃~22℃". Wind, lunar,
    	// suggest and image-title fields stay unset, and id stays DEFAULT_ID.
    	long currentTime = System.currentTimeMillis();
    	CityItem citymanager = new CityItem();
    	citymanager.city_code = weather.getWoeId();
    	citymanager.city_name = weather.getCityname();
		citymanager.mDate = stringData(context);
		// The condition is lowercased before getWeatherType matches it against the weather_*
		// arrays; no match gives type 1.
		citymanager.mWeatherType  = getWeatherType(context, weather.getFirst().getCondition().toLowerCase());
		
		citymanager.mTemp1 = weather.getFirst().getHigh() + "℃" + "~" + weather.getFirst().getLow() + "℃";
		citymanager.mWeather1 = getWeatherStringId(weather.getFirst().getCondition());
		 
		citymanager.mTemp2 = weather.getSecond().getHigh() + "℃" + "~" + weather.getSecond().getLow() + "℃";
		citymanager.mWeather2  = getWeatherStringId(weather.getSecond().getCondition());
		citymanager.mTemp3 = weather.getThird().getHigh() + "℃" + "~" + weather.getThird().getLow() + "℃";
		citymanager.mWeather3  = getWeatherStringId(weather.getThird().getCondition());
    	citymanager.validTime = VALIDTIMEOFFSET + currentTime;   
    	
    	return citymanager;
    }
    
    /**
     * Converts a condition into a resource-style key. For example, "AM Light Rain/Wind" loses "AM
     * ", its space and slash become underscores, and lowercasing gives "light_rain_wind".
     */
    private static String getWeatherStringId(String weather) {
    	return weather.replace("AM ", "").replace("PM ", "").replace(" ", "_").replace("/", "_").replace("(", "").replace(")", "").toLowerCase();
    }
    
    /**
     * Looks weatherId up as a string resource and returns "unknow" if that lookup throws. When it
     * yields null, the key is mapped to a weather type, the entry at type minus one in the
     * weathers array (type 1 gives index 0) is taken, and that name is looked up instead.
     */
    public static String getWeatherString(Context context, String weatherId) {
        String weatherstr = "unknow";
        try {
        	weatherstr = ResourcesUtil.getString(context, weatherId);
        } catch (Exception e) {
        	return weatherstr;
        }
        if (weatherstr == null) {
        	int weatherType = getWeatherType(context, weatherId);
        	String[] weatherIdStr = context.getResources().getStringArray(R.array.weathers);
        	weatherId = weatherIdStr[weatherType - 1];
        	try {
            	weatherstr = ResourcesUtil.getString(context, weatherId);
        	} catch (Exception e) {
        		weatherstr = "unknow";
        	}
        }
        
        return weatherstr;
    }

    private static String stringData(Context context)
    {
    	final Calendar c = Calendar.getInstance();
    	// The fields read below are computed in GMT+8 whatever the device zone is.
    	c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
    	// Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded.
    	String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
    	String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
    	String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
    	String[] weekdaysResKey = context.getResources().getStringArray(R.array.weekdays);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the weekdays array
		// starting at Sunday; the result reads year-month-day followed by the weekday in
		// parentheses.
		mWay = weekdaysResKey[Integer.parseInt(mWay) - 1];
    	return mYear + "-" + mMonth + "-" + mDay + " (" + mWay + ")";
    }
    
    private static void logItem(String msg) {
    	android.util.Log.i("PJ0515", "CityItem " + msg);
    }

    /**
     * Resolves a resource of this package by its lowercased name. It returns 0 without a lookup
     * when resType has fewer than 2 characters or the name has fewer than 3; getIdentifier also
     * returns 0 for a name that does not exist.
     */
    private static int getDynamicResId(Context context, String resType, String resIdString) {
    	int resId = 0;
    	if (resType.length() >= 2 && resIdString.length() >= 3) {
    		resId = context.getResources().getIdentifier(resIdString.toLowerCase(), resType, context.getPackageName());
    	}
    	
    	return resId;
    }    

	/**
	 * An item counts as valid only when it is non-null and has a non-empty city_name, mWeather1
	 * and mTemp1.
	 */
	public static boolean checkItemValid(CityItem item) {
		if (item == null) {
			return false;
		}
		
		return item.city_name != null && item.city_name.length() > 0
			&& item.mWeather1 != null && item.mWeather1.length() > 0
			&& item.mTemp1 != null && item.mTemp1.length() > 0;
	}

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first. It returns
	 * false only for null arguments.
	 */
	public static boolean readItemFromDb(CityItem aCityItem, Cursor c) {
		if (aCityItem == null || c == null) {
			return false;
		}
		
    	aCityItem.city_code = c.getInt(c.getColumnIndexOrThrow(CITYCODE));
    	aCityItem.city_name = c.getString(c.getColumnIndexOrThrow(CITYNAME));
		aCityItem.id = c.getInt(c.getColumnIndexOrThrow(_ID));
		aCityItem.mWeatherType = c.getInt(c.getColumnIndexOrThrow(WEATHER_TYPE));
		aCityItem.mDate = c.getString(c.getColumnIndexOrThrow(DATE));
		aCityItem.mImgTitle1 = c.getInt(c.getColumnIndexOrThrow(IMGTITLE1));
		aCityItem.mImgTitle2 = c.getInt(c.getColumnIndexOrThrow(IMGTITLE2));
		aCityItem.mImgTitle3 = c.getInt(c.getColumnIndexOrThrow(IMGTITLE3));
		aCityItem.mLunar = c.getString(c.getColumnIndexOrThrow(LUNAR));
		aCityItem.mSuggest = c.getString(c.getColumnIndexOrThrow(SUGGEST));
		aCityItem.mTemp1 = c.getString(c.getColumnIndexOrThrow(TEMPD1));
		aCityItem.mTemp2 = c.getString(c.getColumnIndexOrThrow(TEMPD2));
		aCityItem.mTemp3 = c.getString(c.getColumnIndexOrThrow(TEMPD3));
		aCityItem.mWeather1 = c.getString(c.getColumnIndexOrThrow(WEATHERD1));
		aCityItem.mWeather2 = c.getString(c.getColumnIndexOrThrow(WEATHERD2));
		aCityItem.mWeather3 = c.getString(c.getColumnIndexOrThrow(WEATHERD3));
		aCityItem.mWind1 = c.getString(c.getColumnIndexOrThrow(WINDD1));
		aCityItem.mWind2 = c.getString(c.getColumnIndexOrThrow(WINDD2));
		aCityItem.mWind3 = c.getString(c.getColumnIndexOrThrow(WINDD3));
		aCityItem.validTime = c.getLong(c.getColumnIndexOrThrow(VALIDTIME));
		aCityItem.isDefault = c.getInt(c.getColumnIndexOrThrow(ISDEFAULT));
		
		return true;
	}
	
	/**
	 * Tests categories in a fixed order and the first match wins: sunny 1, cloudy 2, fog 3, sand
	 * 4, snow 7, rain 5, thunder 6. A string matches when it contains any entry of the array, so
	 * one matching both a snow and a rain entry gets 7. Null or unmatched input gives 1.
	 */
	private static int getWeatherType(Context context, String weatherString) {
		int weatherId = 1;
		Resources res = context.getResources();
    
	    boolean isfound = false;	   
	    if (weatherString != null) {
	    	if ( isContainString(res.getStringArray(R.array.weather_sunny), weatherString)) {
	    		weatherId = 1;
	    		isfound = true;
	    	}
			String[] weathers = res.getStringArray(R.array.weather_cloudy);	    
		    if (!isfound && isContainString(weathers, weatherString)) {
		    	weatherId = 2;
		    	isfound = true;
	    	}	 
		    weathers = res.getStringArray(R.array.weather_fog);	    
		    if (!isfound && isContainString(weathers, weatherString)) {
		    	weatherId = 3;
		    	isfound = true;
	    	}	
		    weathers = res.getStringArray(R.array.weather_sand);	    
		    if (!isfound && isContainString(weathers, weatherString)) {
		    	weatherId = 4;
		    	isfound = true;
	    	}	    
		    weathers = res.getStringArray(R.array.weather_snow);	    
		    if (!isfound && isContainString(weathers, weatherString)) {
		    	weatherId = 7;
		    	isfound = true;
	    	}	    
		    weathers = res.getStringArray(R.array.weather_rain);	    
		    if (!isfound && isContainString(weathers, weatherString)) {
		    	weatherId = 5;
		    	isfound = true;
	    	}
		    weathers = res.getStringArray(R.array.weather_thunder);	    
		    if (!isfound && isContainString(weathers, weatherString)) {
		    	weatherId = 6;
	    	}
	    }

	    Log.v("weatherdev","getWeatherType index =  " + weatherId);
	    
	    return weatherId;
	}
	
	//set bg from resource
	public static Background getWeatherBitMapResourceImg(Context context, String weatherString) {
		// Returns a new Background with detail_bg_N and widget_icon_N for the string's type N;
		// either id is 0 when that drawable is missing.
		Background bg = new Background();
		int weatherId = getWeatherType(context, weatherString);
		bg.bgId = getDynamicResId(context, "drawable", "detail_bg_" + weatherId);
		bg.iconId = getDynamicResId(context, "drawable", "widget_icon_" + weatherId);
		return bg;
	}

	private static boolean isContainString(String[] weathers, String weatherString) {
		boolean returnValue = false;
		if (weathers == null || weathers.length == 0) {
			return false;
		}
		
		for (int i = 0; i < weathers.length; i++) {
			if (weatherString.contains(weathers[i])) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
	
	public static Background getWeatherBitMapResourceImg(Context context, int weatherId, Background bg, String uiStyle) {
		// Same lookup without the output arrays.
		return getWeatherBitMapResourceImg(context, weatherId, bg, uiStyle, null, null);
	}
	
	/**
	 * Drawable names are a prefix plus weatherId; for example, UI_STYLE_MANAGE with type 5 gives
	 * detail_bg_5 and manage_icon_5. UI_STYLE_S3 skips the lookup and leaves bg's ids unchanged.
	 * Callers can pass one-element arrays to receive the final type and its name.
	 */
	public static Background getWeatherBitMapResourceImg(Context context, int weatherId, Background bg, String uiStyle, int[] orgIndex, String[] orgWeather) {
		if (bg == null) {
			bg = mBg;
		}

		final String DRAWABLE = "drawable";
		String ICON_PRE_STR = "widget_icon_";
		String BG_PRE_STR = "s1_widget_bg_";		
		String weatherStr = "晴";
		if (uiStyle != null && uiStyle.length() > 0) { 
			if (uiStyle.equals(UI_STYLE_DETAIL)) {
				BG_PRE_STR = "detail_bg_";
			} else if (uiStyle.equals(UI_STYLE_MANAGE)) {
				ICON_PRE_STR = "manage_icon_";
				BG_PRE_STR = "detail_bg_";
			} else if (uiStyle.equals(UI_STYLE_S2)) {
				ICON_PRE_STR = "s2_widget_icon_";
				BG_PRE_STR = "detail_bg_";
			}
		}
		
		if (!UI_STYLE_S3.equals(uiStyle)) {
			bg.bgId = getDynamicResId(context, DRAWABLE, BG_PRE_STR + weatherId);
			bg.iconId = getDynamicResId(context, DRAWABLE, ICON_PRE_STR + weatherId);
		
			// fall back to the first weather type when the resources are missing
			if (bg.bgId <= 0 || bg.iconId <= 0) {
				weatherStr = "晴";
				weatherId = 1;
				bg.bgId = getDynamicResId(context, DRAWABLE, BG_PRE_STR + weatherId);
				bg.iconId = getDynamicResId(context, DRAWABLE, ICON_PRE_STR + weatherId);
			}
		}
		if (orgIndex != null) {
			orgIndex[0] = weatherId;//index value of weather, see this.getWeatherType
		}
		if (orgWeather != null) {
			String[] weathers = context.getResources().getStringArray(R.array.weathers);
			// A type within 1 to the array length picks weathers[type - 1]; any other type falls
			// back to weatherStr.
			orgWeather[0] = weatherId >= 1 && weatherId <= weathers.length ? weathers[weatherId - 1] : weatherStr;
		}

		return bg;
	}

	/**
	 * Puts the higher number first. For "22℃~30℃", the '~' is at index 3, strPre is "22", strPost
	 * is "30" and the symbol is "℃"; since 22 < 30, it returns "30℃~22℃". Integer.valueOf throws
	 * on non-numeric parts.
	 */
	private static String swapTemp(final String temp) {
		String tempStr = temp;
		if(temp !=  null) {
			int tmpIndex = temp.indexOf("~");		
			if (tmpIndex > 0 && tmpIndex < temp.length()) {
				String strPost = temp.substring(tmpIndex + 1, temp.length() - 1);
				String strPre = temp.substring(0, tmpIndex - 1);
				String strSymbol = temp.substring(tmpIndex - 1, tmpIndex);		
				int intPre = Integer.valueOf(strPre);
				int intPost = Integer.valueOf(strPost);
				if (intPre < intPost) {
					tempStr = intPost + strSymbol + "~" + intPre + strSymbol;
				}
			}
		}
		return tempStr;
	}
}
