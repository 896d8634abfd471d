/*
 * A process-wide singleton binds to an external weather AIDL service and a download service,
 * fetches weather for the located city (or else the first city), and passes weather, time-tick and
 * download-status updates to registered UI listeners. registerObservers adds a listener. The first
 * listener also registers broadcast receivers, binds both services and starts a thread that waits
 * for the download connection before it subscribes to app-link status and refreshes the weather.
 * Broadcasts go through handleReceiver, and weather results and time ticks reach listeners through
 * mHandler, while each weather fetch writes the shared weather field from a worker thread. init
 * must run first, because its install flags gate binding and it builds the download request;
 * unregisterObservers tears everything down when the last listener leaves.
 */
package com.valnerel.module.weather;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerel.module.download.client.BingoDownloadInfo;
import com.valnerel.module.download.client.DownloadLinkView;
import com.valnerel.module.download.client.IDownloadCallback;
import com.valnerel.module.download.client.IDownloadInterface;
import com.valnerel.support.compat.Util;
import com.tianqi2345.aidl.WeatherAIDL;
import com.tianqi2345.aidl.WeatherData;

import java.util.ArrayList;
import java.util.Map;

public class WeatherClockManager2345
{
	/**
	 * Action string for the weather AIDL service intent; Util.getExplicitIntent turns it into an
	 * explicit intent before bindService.
	 */
	public static final String WEATHER_SERVICE_ACTION = "com.tianqi2345.aidl.WeatherAIDL";
	/**
	 * Package whose install state gates weather binding; it is also matched in package broadcasts
	 * and is the package of both the download target and the detail activity.
	 */
	public static final String WEATHER_SERVICE_PACKAGE = "com.tianqi2345";
	
    /**
     * Package probed by checkDownloadServiceInstall and matched in package broadcasts to flip
     * mDownloadServiceInstalled.
     */
    public static final String DOWNLOAD_SERVICE_PACKAGE = "com.valnerel.launcher3";
	/**
	 * Download URL placed into mNewInfoForDownload by initDownloadInfo.
	 */
	static final String TEST_URL = "https://download.weather-apps.example/dap/i/j?name=weather2345&";
	/**
	 * Custom broadcast action; receiving it triggers refreshDefaultWeather.
	 */
	public static final String WEATHER_UPDATE = "com.valnerel.weather2.weather.update";
    
	/**
	 * Integer encodings used by getTrueOrFalseByIndex and getIndexByTrueOrFalse.
	 */
	private static final int TRUE = 1;
	private static final int FALSE = 0;
	
	/**
	 * Created on the first getInstance call. mHandler is initialised with the no-argument Handler
	 * constructor, so that first call must come from a thread with a Looper, and every handler
	 * message is delivered on that thread.
	 */
	private static WeatherClockManager2345 mWeatherManager = null;
	
	/**
	 * Bundle key that carries the broadcast action from handleReceiver to the
	 * WHAT_UPDATE_TIME_TICK branch of mHandler.
	 */
	private static final String KEY_INTENT_ACTION = "intent_action";
	/**
	 * City id chosen in getWeatherInfoData: the entry flagged as the location, otherwise the first
	 * entry.
	 */
	private String areaId = null;
	private boolean mWeatherServiceInstalled = false;
	private boolean mDownloadServiceInstalled = false;
	/**
	 * Set true by refreshWeather and set back to false only when a REFRESH fetch returns data;
	 * exposed to the UI through isRefresh.
	 */
	private boolean mIsRefresh = false;
	/**
	 * Follows the external-applications availability broadcasts and starts out true.
	 */
	private boolean isExternAppAvailable = true;
	/**
	 * Records whether the weather bind was reported successful; unbindService only unbinds when
	 * this is set.
	 */
	private boolean weatherServiceIsBind = false;
	private boolean downloadServiceIsBind = false;
    /**
     * Last weather result, written on the worker thread in getWeatherInfoData and read by
     * mHandler; set to null when the city list is empty.
     */
    private WeatherData weather;
	/**
	 * Set by ACTION_MEDIA_SHARED and cleared when external applications become available; while it
	 * is true, startDownLoad does nothing.
	 */
	private boolean isMediaShared =false;
    /**
     * Mirrors whether the last download callback reported the downloading status.
     */
    private boolean isDownloading = false;
    /**
     * volatile because it is written by the download connection callbacks and polled by the
     * AddApplinkStatus thread.
     */
    private volatile boolean downloadServiceConnected = false;
	
	private WeatherAIDL mIWeatherService = null;
	/**
	 * Describes the package to download. It is built by initDownloadInfo and passed with every
	 * download-service call.
	 */
	private BingoDownloadInfo mNewInfoForDownload;
	
	/**
	 * Message codes for mHandler; only the save-data, time-tick and bind codes have branches
	 * there.
	 */
	private static final int WHAT_SAVE_DATA_FROM_SERVICE = 1123141;
	private static final int WHAT_UPDATE_SINGLE_WEATHER = 1123142;
	private static final int WHAT_BIND_SERVICE = 1123143;
	private static final int WHAT_UNBIND_SERVICE = 1123144;
	private static final int WHAT_UPDATE_TIME_TICK = 1123145;
	private static final int WHAT_ACTION_TIME_CHANGED = 1123146;
	
	/**
	 * All UI listeners. A size of 1 after an add marks the first registration, and a size of 0
	 * after a remove marks the last; register/unregisterObservers use these to set up and tear
	 * down.
	 */
	private ArrayList<UpdateWeatherTimeListener> mUpdateWeatherTimeListeners;
	/**
	 * Subset of the listeners that also implement NewDownloadListener, kept in step with the main
	 * list by add/removeUpdateUIListener.
	 */
	private ArrayList<NewDownloadListener> mNewDownloadListeners;
	
	/**
	 * UI callbacks: updateTime receives the triggering broadcast action, or an empty string;
	 * updateWeather receives data, or null to clear the view.
	 */
	public interface UpdateWeatherTimeListener
	{
		public void updateTime(String action);
		public void updateWeather(WeatherData data);
	}
	
	/**
	 * Receives the download-link status that the download-service callback forwards through
	 * setInvalidate.
	 */
	public interface NewDownloadListener
	{
		public void setInvalidate(DownloadLinkView status);
	}

	public boolean isDownloadServiceConnected() {
		return downloadServiceConnected;
	}

	private WeatherClockManager2345()
	{
		mUpdateWeatherTimeListeners = new ArrayList<WeatherClockManager2345.UpdateWeatherTimeListener>();
		mNewDownloadListeners = new ArrayList<WeatherClockManager2345.NewDownloadListener>();
	}
	
	public static WeatherClockManager2345 getInstance()
	{
		if(mWeatherManager == null)
			mWeatherManager = new WeatherClockManager2345();
			
		return mWeatherManager;
	}
	
	/**
	 * Reads the user's city list synchronously on the calling thread, picks a city, then fetches
	 * its weather on a new thread. A RemoteException on the list read ends the call without any
	 * listener update. An empty list clears weather and posts WHAT_SAVE_DATA_FROM_SERVICE. The tag
	 * "REFRESH" also clears mIsRefresh, "DEFAULT" only posts, and any other tag fetches but posts
	 * nothing.
	 */
	public void getWeatherInfoData(final String tag)
	{
    	Log.e("cc","-------->getWeatherInfoData");
		ArrayList<Map<String, String>> list = null;
    	Log.e("cc","-------->getWeatherInfoData  mIWeatherService ="+mIWeatherService);
        try 
        {
			list = (ArrayList)mIWeatherService.getUserAddCitys();
			Log.e("cc","-------->getWeatherInfoData list"+list);
		} 
        catch (RemoteException e3) 
		{
			e3.printStackTrace();
			Log.e("wlog",e3.toString());
			return;
		}
        // Reset so that an id left over from an earlier call is not reused.
        areaId = null;
		for (int i = 0; i < list.size(); i++)
		{
			// The first entry whose isLocation is "yes" wins. For example, [{areaId "10",
			// isLocation "no"}, {areaId "20", isLocation "yes"}] picks "20".
			if (list.get(i).get("isLocation").equals("yes"))
            {
				areaId = list.get(i).get("areaId");
				Log.e("cc","-------->getWeatherInfoData areaId"+areaId);
				break;
			}
		}
		if (list.size() == 0)
		{
            weather = null;
            mHandler.sendEmptyMessage(WHAT_SAVE_DATA_FROM_SERVICE);
		}
		else
		{
			// When no city is flagged as the location, fall back to the first entry; with only
			// {areaId "10", isLocation "no"}, areaId becomes "10".
			if (areaId == null)
			{
				areaId = list.get(0).get("areaId");
			}
			// Copied into a final local so the thread uses this call's id even if a later call
			// reassigns areaId.
			final String cityAreaId = areaId;
			new Thread() 
			{
				@Override
				public void run() 
				{
					try 
					{
						// The service takes a numeric id. A non-numeric areaId ends the thread
						// after logging, and listeners are not notified.
						int areaIdNo = Integer.parseInt(cityAreaId);
						Log.e("cc", "-------areaIdNo = " + areaIdNo);
						
						try 
						{
							Log.e("cc", "mIWeatherService = " + String.valueOf(mIWeatherService));
							// The service can be unbound before this thread runs; in that case
							// weather keeps its previous value, and that value is still posted
							// below.
							if (mIWeatherService != null)
							{
								weather = mIWeatherService.getWeatherData(areaIdNo);
								Log.e("cc", "getWeatherInfoData---weather = "+String.valueOf(weather));
							}
							
							{
                                // Delivery goes through mHandler so listeners run on the handler's
                                // thread; a null result posts nothing and leaves the UI unchanged.
                                if (weather != null && tag != null && tag.equals("REFRESH")) 
								{
									mIsRefresh = false;
									mHandler.sendEmptyMessage(WHAT_SAVE_DATA_FROM_SERVICE);
								} 
                                else if (weather != null && tag != null && tag.equals("DEFAULT")) 
								{
									mHandler.sendEmptyMessage(WHAT_SAVE_DATA_FROM_SERVICE);
								}
							}
						} 
						catch (RemoteException e5) 
						{
							e5.printStackTrace();
							Log.e("cc",e5.toString());
						}
					} 
					catch (NumberFormatException e) 
					{
						Log.d("cc", e.toString());
					}
				}
			}.start();
		}
	}
	
	/**
	 * A listener that implements both interfaces is added to both lists; adding the same listener
	 * twice stores it twice.
	 */
	public void addUpdateUIListener(UpdateWeatherTimeListener listener)
	{
		mUpdateWeatherTimeListeners.add(listener);
		if (listener instanceof NewDownloadListener)
		{
			NewDownloadListener mListener = (NewDownloadListener) listener;
			mNewDownloadListeners.add(mListener);
		}
	}
	
	/**
	 * ArrayList.remove drops only one occurrence, so a listener added twice must be removed twice.
	 */
	public void removeUpdateUIListener(UpdateWeatherTimeListener listener)
	{
		mUpdateWeatherTimeListeners.remove(listener);
		if (listener instanceof NewDownloadListener)
		{
			NewDownloadListener mListener = (NewDownloadListener) listener;
			mNewDownloadListeners.remove(mListener);
		}
	}
	
	/**
	 * Clears both lists without unregistering the receiver or unbinding the services.
	 */
	public void removeAllUpdateUIListener()
	{
		mUpdateWeatherTimeListeners.clear();
		mNewDownloadListeners.clear();
	}
	
	/**
	 * Starts the download only when media is not shared, the download package is installed and the
	 * service is connected; otherwise it silently does nothing. A RemoteException is printed and
	 * swallowed.
	 */
	public void startDownLoad()
	{
		Log.i("cc", "startDownLoad-------------------------------------------->");
        if(!isMediaShared)
        {
			Log.i("cc", "startDownLoad-------------------------------------------->1");
			if(mDownloadServiceInstalled)
			{
				Log.i("cc", "startDownLoad-------------------------------------------->2");
				if(mDownloadService != null && mDownloadCallback != null)
				{
					try
					{
						Log.i("cc", "startDownLoad-------------------------------------------->3");
						mDownloadService.beginDownload(mDownloadCallback, mNewInfoForDownload);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public boolean isWeatherServiceInstall()
	{
		return mWeatherServiceInstalled;
	}
	
	public boolean isDownloadServiceInstall()
	{
		return mDownloadServiceInstalled;
	}
	
	public boolean isRefresh()
	{
		return mIsRefresh;
	}
	
	public void setRefresh(boolean isRefresh)
	{
		mIsRefresh = isRefresh;
	}
	
	/**
	 * Must run before registerObservers, because the install flags gate binding and
	 * initDownloadInfo builds the request that every download call uses.
	 */
	public void init(Context context)
	{
		mWeatherServiceInstalled = checkWeatherServiceInstall(context);
		mDownloadServiceInstalled = checkDownloadServiceInstall(context);
		
		initDownloadInfo();
	}

	/**
	 * Download target: the weather package, its activity class, the apk file path and TEST_URL.
	 */
	private void initDownloadInfo()
	{
		mNewInfoForDownload = new BingoDownloadInfo();
		mNewInfoForDownload.setPackageName(WEATHER_SERVICE_PACKAGE);
		mNewInfoForDownload.setClassName("com.tianqi2345.weather.CoveryActivity");
		mNewInfoForDownload.setPath("/TianQi2345.apk");
		mNewInfoForDownload.setUrlPath(TEST_URL);
	}
	
	/**
	 * Subscribes mDownloadCallback, keyed by its toString, to status updates for the download
	 * target; the true flag selects adding. Any exception is ignored.
	 */
	public void addApplinkStatusToListener()
	{
		if(mDownloadService == null) 
		  Log.i("cc","mDownloadService----------------------------------------------------------------->null");
		
		if(mDownloadService != null && mDownloadCallback != null)
		{
			try
			{
				mDownloadService.addAppLinkStatus(mDownloadCallback.toString(), mDownloadCallback, mNewInfoForDownload, true);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Same call as addApplinkStatusToListener but with false, which unsubscribes the same key.
	 */
	public void removeApplinkStatusFromListener()
	{
		if(mDownloadService == null) 
			  Log.i("cc","mDownloadService----------------------------------------------------------------->null");
			    
		if(mDownloadService != null && mDownloadCallback != null)
		{
			try
			{
				mDownloadService.addAppLinkStatus(mDownloadCallback.toString(), mDownloadCallback, mNewInfoForDownload, false);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Started on each first registration. Once the download connection exists it subscribes, then
	 * calls refreshDefaultWeather, so the city-list read runs on this thread.
	 */
	public class AddApplinkStatus extends Thread
  	{
  		/**
  		 * Loop flag, cleared after the single successful registration so the thread ends.
  		 */
  		private boolean isRunning = true;
  		
  		public void run()
  		{
  			// Busy-waits until the download service is connected, then registers once.
  			while(isRunning)
  			{
  				if(downloadServiceConnected && mDownloadService != null && mDownloadCallback != null)
  				{
  					addApplinkStatusToListener();
  					isRunning = false;
  					refreshDefaultWeather();
  				}
  			}
  		}
  	}
	
	/**
	 * The first listener registers mIntentReceiver for time, package,
	 * external-app/locale/configuration, media and city_update broadcasts, binds the services and
	 * starts AddApplinkStatus. Later listeners only trigger a refresh so they receive current
	 * weather. unregisterReceiver is called on the context passed to unregisterObservers, so that
	 * must be the context registered here.
	 */
	public void registerObservers(Context context, UpdateWeatherTimeListener listener)
	{
		addUpdateUIListener(listener);
		
		if(mUpdateWeatherTimeListeners.size() == 1)
		{
			IntentFilter timeFilter = new IntentFilter();
			timeFilter.addAction(Intent.ACTION_TIME_TICK);
			timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
			timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			timeFilter.addAction(WEATHER_UPDATE);
	    	context.registerReceiver(mIntentReceiver, timeFilter);
	    	
	    	IntentFilter packageFilter = new IntentFilter();
	    	packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
	    	packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    	packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
	    	packageFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
	    	// Package broadcasts carry a package: URI; without this scheme the filter would match
	    	// none of them.
	    	packageFilter.addDataScheme("package");
			context.registerReceiver(mIntentReceiver, packageFilter);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
			filter.addAction(Intent.ACTION_LOCALE_CHANGED);
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			context.registerReceiver(mIntentReceiver, filter);
			
			IntentFilter mediaFilter = new IntentFilter();
			mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
			// Media broadcasts carry a file: URI, and the filter needs this scheme to match them.
			mediaFilter.addDataScheme("file");
			context.registerReceiver(mIntentReceiver, mediaFilter);
			
			/* city update */
			IntentFilter cityFilter = new IntentFilter();
			cityFilter.addAction("city_update");
			context.registerReceiver(mIntentReceiver, cityFilter);
			
			bindService(context);
			new AddApplinkStatus().start();
		}
		else
		{
			refreshDefaultWeather();
		}
	}
	
	/**
	 * When the last listener leaves, this unsubscribes download status, unregisters the single
	 * receiver object (which covers all five filters) and unbinds both services.
	 */
	public void unregisterObservers(Context context, UpdateWeatherTimeListener listener)
	{
		removeUpdateUIListener(listener);
		if(mUpdateWeatherTimeListeners.size() == 0)
		{
   		    Log.i("cc","removeApplinkStatusFromListener--------------------------------------------------------->'");
            removeApplinkStatusFromListener();
			context.unregisterReceiver(mIntentReceiver);
			unbindService(context);
		}
	}
	
	/**
	 * Time actions are forwarded through mHandler with the action in a Bundle. Weather-update
	 * requests refresh the weather, and external-app changes rebind or unbind the weather service.
	 * Package changes to either known package update its install flag; for the weather package
	 * they also rebind through mHandler and clear the UI.
	 */
	private void handleReceiver(Context context,Intent intent)
	{
		String action = intent.getAction();
		Log.i("cc", "action--------------------------------------------------->" + action);
		
		/* city update */
        if (action.equals("city_update")) 
        {
        	Log.e("aa", "city_update city_update !!!!");
        	// Refetches only while bound; otherwise the broadcast is dropped.
        	if (mIWeatherService != null)
        		getWeatherInfoData("DEFAULT");
			return;
		}
		if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED)|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)) 
		{
			Message msg = mHandler.obtainMessage(WHAT_UPDATE_TIME_TICK);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_INTENT_ACTION, action);
			msg.setData(bundle);
			msg.sendToTarget();
		}
		else if(action.equals(WEATHER_UPDATE)) 
		{
            refreshDefaultWeather();
		}
		else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)) 
		{
		} 
		else if(action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) 
		{
			isExternAppAvailable = true;
			mWeatherServiceInstalled = checkWeatherServiceInstall(context);
			// Rebinds only the weather service. The refresh below does nothing until the
			// connection callback arrives, and that callback fetches on its own.
			if(mIWeatherService == null) bindWeatherService(context);
            refreshDefaultWeather();
			if(isMediaShared)
			{
				isMediaShared = false;
			}
		} 
		else if(action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) 
		{
			// Unbinds the weather service and re-probes both install flags.
			if(mIWeatherService != null) unbindWeatherService(context);
			isExternAppAvailable = false;
			mWeatherServiceInstalled = checkWeatherServiceInstall(context);
			mDownloadServiceInstalled = checkDownloadServiceInstall(context);
			if(!mWeatherServiceInstalled) mHandler.sendEmptyMessage(WHAT_SAVE_DATA_FROM_SERVICE);
		} 
		else if(action.equals(Intent.ACTION_MEDIA_EJECT)) 
		{
		} 
		else if(action.equals(Intent.ACTION_PACKAGE_ADDED) 
					|| action.equals(Intent.ACTION_PACKAGE_REMOVED) 
					|| action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)
					|| action.equals(Intent.ACTION_PACKAGE_RESTARTED)) 
		{
			// Package name taken from the package: URI.
			String pkgName = intent.getData().getSchemeSpecificPart();
			if(pkgName.equals(WEATHER_SERVICE_PACKAGE)) 
			{
	        	Log.v("123","123333333333");
		        if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) 
				{
					mWeatherServiceInstalled = false;
				}
				else if(action.equals(Intent.ACTION_PACKAGE_ADDED)) 
				{
					mWeatherServiceInstalled = true;
					// Binding is deferred through mHandler with the context in msg.obj;
					// bindService also binds the download service if its reference is null.
					Message msg = mHandler.obtainMessage(WHAT_BIND_SERVICE);
					msg.obj = context;
					msg.sendToTarget();
				}
				else if(action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)
									|| action.equals(Intent.ACTION_PACKAGE_RESTARTED)) 
				{
					Message msg = mHandler.obtainMessage(WHAT_BIND_SERVICE);
					msg.obj = context;
					msg.sendToTarget();
				}
		        
		        //only to clear weather ui
		        for(UpdateWeatherTimeListener listener : mUpdateWeatherTimeListeners) 
				{
					listener.updateWeather(null);
				}
			}

			// A separate if, not else-if, so the package name is compared against both constants.
			if(pkgName.equals(DOWNLOAD_SERVICE_PACKAGE)) 
			{
		        if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) 
				{
					mDownloadServiceInstalled = false;
				}
				else if(action.equals(Intent.ACTION_PACKAGE_ADDED)) 
				{
					mDownloadServiceInstalled = true;
				}
				else if(action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) 
				{
				}
				else if(action.equals(Intent.ACTION_PACKAGE_RESTARTED)) 
				{
				}
			}
		} 
		else if(action.equals(Intent.ACTION_MEDIA_SHARED)) 
		{
			isMediaShared = true;
		}
	} 
	
	/**
	 * Fetches with the DEFAULT tag only when bound; any exception thrown on the calling thread is
	 * printed.
	 */
	public void refreshDefaultWeather() 
	{
		if(mIWeatherService == null) Log.i("cc","mIWeatherService--------------------->null");
		try 
		{
			if (mIWeatherService != null)
				getWeatherInfoData("DEFAULT");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Marks a refresh in progress. mIsRefresh is cleared only when a REFRESH fetch returns data,
     * so it stays true if the service is unbound or the fetch fails.
     */
    public void refreshWeather()
    {
    	mIsRefresh = true;	
    	try 
		{
			if (mIWeatherService != null)
				getWeatherInfoData("REFRESH");
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent; flags 0 request no
	 * extra detail.
	 */
	public boolean checkWeatherServiceInstall(Context context)
	{
		boolean result = false;
		try
		{
			context.getPackageManager().getPackageInfo(WEATHER_SERVICE_PACKAGE, 0);
			result = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return result;
	}
	
	public boolean checkDownloadServiceInstall(Context context)
	{
		boolean result = false;
		try
		{
			context.getPackageManager().getPackageInfo(DOWNLOAD_SERVICE_PACKAGE, 0);
			result = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return result;
	}
	
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleReceiver(context, intent);
        }
    };
    
    /**
     * Runs on the Looper of the thread that first constructed the singleton.
     */
    private final Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Delivers a snapshot of weather (possibly null) to every listener, but only while the
			// weather package is recorded as installed.
			if(WHAT_SAVE_DATA_FROM_SERVICE == msg.what) 
			{
				WeatherData wfu = null;
				if(weather != null)
                {
                	wfu = weather;
				}
				
				if(isWeatherServiceInstall())
				{
					for(UpdateWeatherTimeListener listener : mUpdateWeatherTimeListeners) 
					{
						Log.i("cc", "handleMessage----------------------------------------------->updateWeather");
						listener.updateWeather(wfu);
					}
				}
			} 
			else if(WHAT_UPDATE_TIME_TICK == msg.what) 
			{
				// Falls back to "" when the bundle lacks the key.
				String action = msg.getData().getString(KEY_INTENT_ACTION, "");
				for(UpdateWeatherTimeListener listener : mUpdateWeatherTimeListeners) 
				{
					listener.updateTime(action);
				}
			} 
			else if(WHAT_BIND_SERVICE == msg.what) 
			{
				// instanceof is already false for null, so this check also covers messages without
				// a context.
				if(msg.obj != null && msg.obj instanceof Context) 
				{
					Context context = (Context) msg.obj;
					bindService(context);
				}
			}
		};
	};
	
	private ServiceConnection mWeatherServiceConnection = new ServiceConnection() 
	{
	    public void onServiceConnected(ComponentName className, IBinder service) 
	    {
	    	Log.e("cc","------------->onServiceConnected!!!!!!!!!!!!!!!");
	    	// Wraps the binder in the AIDL proxy and fetches the default weather as soon as the
	    	// connection is made.
	    	mIWeatherService = WeatherAIDL.Stub.asInterface(service);
	    	Log.e("cc", "onServiceConnected mIWeatherService = "+String.valueOf(mIWeatherService));
	    	if (mIWeatherService != null)
	    		getWeatherInfoData("DEFAULT");
	    }
	    
	    public void onServiceDisconnected(ComponentName className) 
	    {
	    	// Posts a save-data message before clearing the reference, so listeners receive the
	    	// weather still held in the field; later fetches are skipped until the service
	    	// reconnects.
	    	if(mIWeatherService != null)
	        {
    	    	Log.i("cc", "onServiceDisconnected---------------------------------------->");
    	        mHandler.sendEmptyMessage(WHAT_SAVE_DATA_FROM_SERVICE);
                mIWeatherService = null;
	        }
	    }
	};
	
	private volatile IDownloadInterface mDownloadService = null;
    private ServiceConnection mDownloadServiceConnection = new ServiceConnection()
    {
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mDownloadService = null;
			downloadServiceConnected = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mDownloadService = IDownloadInterface.Stub.asInterface(service);
			downloadServiceConnected = true; 
		}
	};
	
	/**
	 * Download-service callback. For calls from another process it runs on a binder thread. It
	 * records the downloading state, then forwards to the NewDownloadListeners through
	 * setInvalidate on that same thread.
	 */
	private final IDownloadCallback.Stub mDownloadCallback = new IDownloadCallback.Stub()
	{
		@Override
		public void setInvalidate(DownloadLinkView linkView)
				throws RemoteException
		{
			// Compares the int status with the enum ordinal: only statusDownloading sets the flag,
			// and any other status clears it.
			if (linkView.status == DownloadLinkView.AppLinkStatusType.statusDownloading.ordinal()) 
			{
				isDownloading = true;
			} 
			else 
			{
				isDownloading = false;
			}
			
			WeatherClockManager2345.this.setInvalidate(linkView);
		}
	};
    
    public boolean isDownloading()
    {
        return isDownloading;
    }
	
	/**
	 * Used when external applications become available. Unlike bindService, it marks the weather
	 * service bound without checking bindService's return value, and it leaves the download
	 * service alone.
	 */
	private void bindWeatherService(Context context)
	{
		if(mWeatherServiceInstalled && mIWeatherService == null)
		{
            try
            {
            	Log.i("cc", "bindWeatherService----------------------------------------->");
                Intent intent = new Intent(WEATHER_SERVICE_ACTION);
                context.bindService(Util.getExplicitIntent(context, intent, false), mWeatherServiceConnection, Context.BIND_AUTO_CREATE);
                weatherServiceIsBind = true;
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	weatherServiceIsBind = false;
            	Log.i("cc", "bindService error");
            }
		}
	}
	
	/**
	 * Binds the weather service only if it is installed and not connected, storing bindService's
	 * result. Binds the download service whenever its reference is null, without checking
	 * mDownloadServiceInstalled. An exception resets the matching bound flag.
	 */
	private void bindService(Context context)
	{
		if(mWeatherServiceInstalled && mIWeatherService == null)
		{
            try
            {
                Intent intent = new Intent(WEATHER_SERVICE_ACTION);
                weatherServiceIsBind = context.bindService(Util.getExplicitIntent(context, intent, false), mWeatherServiceConnection, Context.BIND_AUTO_CREATE);
                Log.i("cc", "weatherServiceIsBind------------------------------>"+weatherServiceIsBind);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	weatherServiceIsBind = false;
                bt("bindService error");
            }
		}
        if(mDownloadService == null)
        {
        	try
			{
			    // Download service action, resolved to an explicit intent through
			    // Util.getExplicitIntent.
			    Intent serviceIntent = new Intent("com.valnerel.download.DownService");
			    downloadServiceIsBind = context.bindService(Util.getExplicitIntent(context, serviceIntent), mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
			}
			catch (Exception e)
			{
				downloadServiceIsBind = false;
			}
        }
	}
	
	/**
	 * Unbinds the weather service and clears its reference directly. onServiceDisconnected is not
	 * called for an explicit unbind, so listeners are not notified here.
	 */
	private void unbindWeatherService(Context context)
	{
		if(mWeatherServiceInstalled && context != null && mWeatherServiceConnection != null)
		{
			bt("before mContext.unbindService");
            context.unbindService(mWeatherServiceConnection);
            mIWeatherService = null;
            weatherServiceIsBind = false;
		}
	}
	
	/**
	 * Unbinds each service only if its bind was recorded as successful. If unbinding throws, the
	 * bound flag is set back to true, but the service reference is cleared in every case.
	 */
	private void unbindService(Context context)
	{
		if(mWeatherServiceInstalled && context != null && mWeatherServiceConnection != null && weatherServiceIsBind)
		{
            Log.e("cc", "before mContext.unbindService");
            try
            {
                context.unbindService(mWeatherServiceConnection);
                weatherServiceIsBind = false;
            }
            catch (Exception e)
            {
                weatherServiceIsBind = true;
            }
            mIWeatherService = null;
		}
		if(context != null && mDownloadServiceConnection != null && downloadServiceIsBind)
		{
			bt("before mContext.unbindService");
			try
            {
                context.unbindService(mDownloadServiceConnection);
                downloadServiceIsBind = false;
            }
            catch (Exception e)
            {
            	downloadServiceIsBind = true;
            }
            mDownloadService = null;
		}
	}

    /**
     * Logs at error level under a fixed tag with a fixed prefix.
     */
    private void bt(String log)
    {
    	Log.e("WCM0515", "WeatherClockWidgetBase " + log);
    }
    
	/**
	 * Forwards the status to every download listener on the caller's thread, which is the binder
	 * thread when it is reached from mDownloadCallback.
	 */
	public void setInvalidate(DownloadLinkView status){
		Log.i("cc","status------------------------------------------>"+status.percent);
		
		for(NewDownloadListener listener : mNewDownloadListeners) 
		{
			listener.setInvalidate(status);
		}
    }
	
	public void setTextViewString(View parentView,int resId,String text){
		TextView tv = (TextView) parentView.findViewById(resId);
		tv.setText(text);
	}
	
	public void setImageViewSrc(Context ctx,View parentView,String iconName,int resId){
		Resources res = ctx.getResources();
		// Looks up the drawable by name in the context's own package. An unknown name gives id 0,
		// and getDrawable then throws Resources.NotFoundException.
		int resIcon = res.getIdentifier(iconName,"drawable",ctx.getPackageName());
		Drawable dw = res.getDrawable(resIcon);
		ImageView iv = (ImageView) parentView.findViewById(resId);
		iv.setImageDrawable(dw);
	}
	
	/**
	 * Jump to clock.
	 */
	public void showTimeSet(Context context)
	{
		// Tries three clock activity components in order, moving to the next whenever
		// startActivity throws; if all three fail, the failure is only logged.
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start them.
		Intent intent2 = null;
		try
		{
			intent2 = new Intent();
			intent2.setClassName("com.android.deskclockabc", "com.android.deskclock.DeskClockabc");
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
		catch(Exception e)
		{
			Log.d("WCM1218", "intent2 1:" + intent2);
			try
			{
				intent2 = new Intent();
				intent2.setClassName("com.android.deskclock", "com.android.deskclock.DeskClock");
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			}
			catch(Exception e1)
			{
				Log.d("WCM1218", "intent2 2:" + intent2);
				try
				{
					intent2 = new Intent();
					intent2.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}
				catch (Exception e2)
				{
					Log.d("WCM1218", "intent2 3:" + intent2);
				}
			}
		}
	}
	
	public boolean isExternAppAvailable()
	{
		return isExternAppAvailable;
	}
	
	public void showWeatherDetailActivity(Context context)
	{
		try
		{
			// Launches the weather package's activity as a launcher entry, clearing any activities
			// above it in an existing task; errors are ignored.
			Intent intent = new Intent(Intent.ACTION_MAIN);
	    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        intent.setComponent(new ComponentName(WEATHER_SERVICE_PACKAGE,"com.tianqi2345.weather.CoveryActivity"));
	        context.startActivity(intent);
		}
		catch (Exception e) 
		{
		}
	}
	
	//convenient operate.
	public void setViewVisibility(View parentView,int resVisId, int visibility)
	{
        parentView.findViewById(resVisId).setVisibility(visibility);
	}
	
	/**
	 * 1 maps to true, while 0 and every other value map to false; for example, 2 gives false.
	 */
	public boolean getTrueOrFalseByIndex(int index)
	{
		switch(index)
		{
			case TRUE:
				return true;
			case FALSE:
				return false;
			default :
				return false;
		}
	}
	
	/**
	 * Inverse of getTrueOrFalseByIndex: true gives 1 and false gives 0.
	 */
	public int getIndexByTrueOrFalse(boolean isBool)
	{
		return isBool ? TRUE : FALSE;
	}
}
