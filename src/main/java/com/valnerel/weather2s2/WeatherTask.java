package com.valnerel.weather2s2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

//use for load and refresh city 
public class WeatherTask extends AsyncTask<Integer, Integer, CityItem> {
    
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
    	if (item == null || item.city_name == null || item.city_name.length() == 0) {
			return;			
		}
		
        mContext = ctx;
        taskListeners = listener;
        mItem = item;
        mRefresh = aRefresh;
        execute();
    }

    @Override
    protected CityItem doInBackground(Integer... param) {
        Log.i("cc", "WeatherTask--------------------------->doInBackground");
    	
 		CityItem result = null;
   
		Log.i("cc", "doInBackground result:" + result);
        
		return result;
    }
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
