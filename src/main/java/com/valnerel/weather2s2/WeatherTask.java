/*
 * Fetches one city's forecast in the background and hands the resulting CityItem to a listener on
 * the main thread. Constructing a task starts it. doInBackground resolves a location id with a
 * "getLocation" request when city_code is not positive, then asks for "getForecasts" and parses
 * the JSON into a YahooCity. It stores the forecast through CityItem.addWeather and returns a
 * newly built CityItem; any failure yields null. request wraps each call as a Jce packet sent by
 * HTTP POST.
 */
package com.valnerel.weather2s2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.net.valnerel.weather.model.ReqForecasts;
import cn.net.valnerel.weather.model.ReqLocation;
import cn.net.valnerel.weather.model.RequestHead;
import cn.net.valnerel.weather.model.ResForecasts;
import cn.net.valnerel.weather.model.ResLocationList;
import cn.net.valnerel.weather.model.YahooCity;
import cn.net.valnerel.weather.model.YahooWeather;

import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

//use for load and refresh city 
public class WeatherTask extends AsyncTask<Integer, Integer, CityItem> {
    /**
     * Every request is posted to this endpoint.
     */
    private static final String WEATHER_SERVER = "http://weather.example/weather/ws";
    
    public interface WeatherTaskListener {
        void onGetWeatherSettings(Context context, CityItem city);
    }

    private CityItem mItem;
    private WeatherTaskListener taskListeners;
    private Context mContext;	
    private boolean mRefresh;
    
    public WeatherTask(Context ctx, WeatherTaskListener listener, CityItem item) {
        this(ctx, listener, item, false);
    }

    public WeatherTask(Context ctx, WeatherTaskListener listener, CityItem item, boolean aRefresh) {
    	// A null or nameless item returns before execute, so the task never runs and the listener
    	// is never called.
    	if (item == null || item.city_name == null || item.city_name.length() == 0) {
			return;			
		}
		
        mContext = ctx;
        taskListeners = listener;
        mItem = item;
        mRefresh = aRefresh;
        execute();
    }

    /**
     * Runs off the main thread. Any exception, including an empty location list at get(0), is
     * logged and becomes a null result.
     */
    @Override
    protected CityItem doInBackground(Integer... param) {
        Log.i("cc", "WeatherTask--------------------------->doInBackground");
    	
 		CityItem result = null;
 		try {
 			int woeId = mItem.city_code;
 			if (woeId <= 0) {
 				ReqLocation location = new ReqLocation();
 				location.setCity(mItem.city_name);
 				ResLocationList found = request("getLocation", location, new ResLocationList());
 				// The first location in the list supplies the id.
 				woeId = found.getList().get(0).getWoeId();
 			}
 			ReqForecasts forecasts = new ReqForecasts();
 			forecasts.setWoeId(woeId);
 			forecasts.setType("c");
 			forecasts.setCity(mItem.city_name);
 			YahooCity city = parseCity(request("getForecasts", forecasts, new ResForecasts()).getJson());
 			// Stores or updates the row, then builds a separate item for the listener; that copy
 			// keeps DEFAULT_ID and isDefault 0 rather than the stored row's values.
 			CityItem.addWeather(mContext, city);
 			result = CityItem.initCityItem(mContext, city);
 		} catch (Exception e) {
 			Log.w("cc", "WeatherTask: no forecast for " + mItem.city_name, e);
 			result = null;
 		}
   
		Log.i("cc", "doInBackground result:" + result);
        
		return result;
    }

    /** Sends the function and its body, with the request head, to the weather server; returns its answer. */
    private <T extends JceStruct> T request(String function, JceStruct body, T response) throws Exception {
    	// The packet carries the function name at tag 0, the head at tag 1 and the body at tag 2;
    	// the reply is read from tag 0 into response as a required field.
    	RequestHead head = new RequestHead();
    	head.setApp_name(mContext.getPackageName());
    	head.setAndroid_version(String.valueOf(Build.VERSION.SDK_INT));
    	head.setModel(Build.MODEL);
    	head.setLanguage(Locale.getDefault().getLanguage());
    	JceOutputStream out = new JceOutputStream();
    	out.write(function, 0);
    	out.write(head, 1);
    	out.write(body, 2);
    	byte[] packet = out.toByteArray();

    	HttpURLConnection connection = (HttpURLConnection) new URL(WEATHER_SERVER).openConnection();
    	try {
    		connection.setDoOutput(true);
    		connection.setRequestMethod("POST");
    		connection.getOutputStream().write(packet);
    		// Any status other than 200 throws, which doInBackground turns into null.
    		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
    			throw new IOException("weather server answered " + connection.getResponseCode());
    		}
    		InputStream in = connection.getInputStream();
    		ByteArrayOutputStream answer = new ByteArrayOutputStream();
    		// Reads the whole body in 4 KB chunks until end of stream.
    		byte[] buffer = new byte[4096];
    		int read;
    		while ((read = in.read(buffer)) != -1) {
    			answer.write(buffer, 0, read);
    		}
    		in.close();
    		return (T) new JceInputStream(answer.toByteArray()).read(response, 0, true);
    	} finally {
    		connection.disconnect();
    	}
    }

    /** The city and its forecast lines ("Day - Condition. High: h Low: l") from the server's JSON. */
    private static YahooCity parseCity(String json) throws JSONException {
    	// getString, getInt and getJSONArray throw when "cityname", "woeId" or "forecasts" is
    	// missing, and "forecasts" needs at least three entries; the optString fields default to
    	// an empty string.
    	JSONObject object = new JSONObject(json);
    	YahooCity city = new YahooCity();
    	city.setCityname(object.getString("cityname"));
    	city.setWoeId(object.getInt("woeId"));
    	city.setConditions(object.optString("conditions"));
    	city.setCurrent(object.optString("current"));
    	city.setType(object.optString("type"));
    	JSONArray days = object.getJSONArray("forecasts");
    	city.setFirst(new YahooWeather(days.getString(0)));
    	city.setSecond(new YahooWeather(days.getString(1)));
    	city.setThird(new YahooWeather(days.getString(2)));
    	return city;
    }

    /**
     * Runs on the main thread and passes null after a failure, so listeners must handle a null
     * city.
     */
    @Override
    protected void onPostExecute(CityItem citymanager) {
        if(taskListeners != null) {
            Log.i("cc", "WeatherTask--------------------------->onPostExecute");
            taskListeners.onGetWeatherSettings(mContext, citymanager);
        }
    }
    

    private static void logTask(String msg) {
    	android.util.Log.i("PJ0515 ", "  WeatherTask " + msg  + " " + System.currentTimeMillis());
    }
}
