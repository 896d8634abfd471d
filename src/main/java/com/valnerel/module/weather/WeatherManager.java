/*
 * Bridges an outside weather view object, which it reaches only through reflection, to one of
 * three provider managers picked by a configured mode string. The constructor reads that string,
 * and initWeatherMode turns it into a WeatherServiceMode, sets up the matching singleton manager
 * and hands this object to the outside object. Calls coming in through mValneRelWeatherCallBack
 * are sent to the chosen manager. Weather arriving at the three provider listeners is turned into
 * a weather kind, an ID, a label and temperatures, then forwarded through BingoWeatherListener.
 * The temperature and unit fields are shared: the listeners and setTemperature write them, and
 * later updates and setExtMessage read them.
 */
package com.valnerel.module.weather;

import android.content.Context;
import android.util.Log;

import com.valnerel.config.CustomizedWeatherModeConfig;
import com.valnerel.launcher3.LauncherApplication;
import com.valnerel.launcher3.R;
import com.valnerel.module.download.client.DownloadLinkView;
import com.valnerel.module.weather.ValneRelWeather.WeatherMode;
import com.tianqi2345.aidl.WeatherData;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the framework interface so the outside object can fetch the callback and install its
 * listener once it has been handed this manager.
 */
public class WeatherManager implements ValneRelWeatherFramework {
	
	/**
	 * Which provider is in use. It is decided once in initWeatherMode, and every callback method
	 * and parser below branches on it.
	 */
	public enum WeatherServiceMode {
		MODE_UNKNOW,
		MODE_2345,
		MODE_YAHOO,
		MODE_CM
	}
    
    /**
     * Stays MODE_UNKNOW until initWeatherMode runs with a recognised mode string and a non-null
     * object. In that state every callback branch is skipped and the getters return their
     * defaults.
     */
    private WeatherServiceMode mWeatherServiceMode = WeatherServiceMode.MODE_UNKNOW;
    /**
     * Null until setBingoWeatherListener runs. Every provider listener checks it first, so weather
     * or download events that arrive before it is set are dropped.
     */
    public BingoWeatherListener mBingoWeatherListener;
    /**
     * Mode string read from the customised config. It can stay null if the config does not give
     * one.
     */
    private String mWeatherModeString = "";
    /**
     * Only the manager that matches the chosen mode is assigned. The other two stay null, which is
     * why the callback methods null-check before each call.
     */
    private WeatherClockManager2345 mWeatherClockService2345 = null;
    private WeatherClockManagerYahoo mWeatherClockServiceYahoo = null;
    private WeatherClockManagerCM mWeatherClockManagerCM = null;
    
    /**
     * Values the config mode string is compared against in initWeatherMode and registerObservers.
     */
    public static String WEATHER_YAHOO_MODE = "modeYahoo";
    public static String WEATHER_2345_MODE = "mode2345";
    public static String WEATHER_CM_MODE = "modeCM";
    /**
     * Last parsed high and low. They keep their old values when a later update fails, and the
     * fallback updateWeather calls still report them.
     */
    private int tempMaxInt = 0;
    private int tempMinInt  = 0;
    /**
     * Written only by the CM listener. setExtMessage reports it for every mode, so outside CM mode
     * it stays 0.
     */
    private int tempCurrentInt  = 0;
    private int tempUnit  = 1;  //默认返回-摄氏度
    /**
     * Overwritten by setExtMessage for each query: true in 2345 mode, false in Yahoo and CM modes.
     */
    private boolean isSupportDownload  = false;
    private BingoWeather mBingoWeather;
    private Context mContext;

    /**
     * Reads the mode string only. No provider manager is created until initWeatherMode is called.
     */
    public WeatherManager(Context context) {
    	CustomizedWeatherModeConfig config = CustomizedWeatherModeConfig.getInstance();
    	// The config singleton parses its XML only the first time; later managers reuse the cached
    	// mode.
    	if (config.getWeatherMode() == null)
    		config.parseConfigXml(context);
    	mWeatherModeString = config.getWeatherMode();
    	mContext = context;
    }

    /**
     * Must run before the callback's registerObservers, because that method calls the selected
     * manager without a null check.
     */
    public void initWeatherMode(Object obj) {
        // If either value is null, nothing happens: the mode stays unknown and no outside wrapper
        // is created.
        if ((mWeatherModeString != null) && (obj != null)) {
        	if (mWeatherModeString.equals(WEATHER_2345_MODE)) {
        		mWeatherServiceMode = WeatherServiceMode.MODE_2345;
        		mWeatherClockService2345 = WeatherClockManager2345.getInstance();
        		mWeatherClockService2345.init(mContext);
        	} else if (mWeatherModeString.equals(WEATHER_YAHOO_MODE)) {
        		mWeatherServiceMode = WeatherServiceMode.MODE_YAHOO;
        		mWeatherClockServiceYahoo = WeatherClockManagerYahoo.getInstance();
        		mWeatherClockServiceYahoo.init(mContext);
        	} else if (mWeatherModeString.equals(WEATHER_CM_MODE)) {
        		mWeatherServiceMode = WeatherServiceMode.MODE_CM;
        		mWeatherClockManagerCM = WeatherClockManagerCM.getInstance();
        		mWeatherClockManagerCM.init(mContext);
        	} else {
        		mWeatherServiceMode = WeatherServiceMode.MODE_UNKNOW;
        	}
            // Wraps the outside object and passes this manager to its setBingoWeatherFramework by
            // reflection. That object can then call back for the callback object and install its
            // listener.
            mBingoWeather = new BingoWeather(obj);
            if (mBingoWeather != null) {
            	mBingoWeather.setBingoWeatherFramework(this);
            }
        }
    }
    
    public WeatherServiceMode getWeatherMode() {
    	return mWeatherServiceMode;
    }


    // 提供了 "℃"或"~"情况下的最高最低温度获取
    public void setTemperature(String temperature) {
        // Yahoo text puts the high first, e.g. "30℃~20℃": the first "℃" is at 2, so the high is
        // 30. "~" is at 3, the next "℃" from there is at 6, so substring(4, 6) gives a low of 20.
        if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            if (temperature!= null) {
                int index = temperature.indexOf("℃");
                // A position above 0 is needed so there is at least one digit before the sign. If
                // the parse fails, the stored value is kept.
                if (index > 0) {
                    tempMaxInt = Integer.valueOf(temperature.substring(0, index));
                }

                int indexMinStart = temperature.indexOf("~");
                // The search starts at the tilde so it finds the "℃" after the low value, not the
                // one after the high.
                int indexMin = temperature.indexOf("℃", indexMinStart);
                if (indexMin > 0) {
                	tempMinInt = Integer.valueOf(temperature.substring(indexMinStart + 1, indexMin));
                }
            }
        } else if (mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
            // 2345 text puts the low first, e.g. "18~25℃": "~" is at 2, so the low is 18. The "℃"
            // found from there is at 5, so substring(3, 5) gives a high of 25.
            if (temperature!= null) {
                int index = temperature.indexOf("~");
                if (index > 0) {
                	tempMinInt = Integer.valueOf(temperature.substring(0, index));
                }

                int indexMin = temperature.indexOf("℃", index);
                if (indexMin > 0) {
                	tempMaxInt = Integer.valueOf(temperature.substring(index + 1, indexMin));
                }
            }
        }

    }

	/**
	 * Turns a weather kind into a numeric ID from 1 to 7, or -1 for unknown or null. Yahoo codes
	 * round-trip: "5" parses to WEAHTER_RAIN, which maps back to 5.
	 */
	public int getWeatherModeID(WeatherMode wm) {
        int weatherMode = -1;
        if(wm == WeatherMode.WEAHTER_SUNNY) {
            weatherMode = 1;
        } else if(wm== WeatherMode.WEAHTER_CLOUDY) {
            weatherMode = 2;
        } else if(wm == WeatherMode.WEAHTER_FOG) {
            weatherMode = 3;
        } else if(wm == WeatherMode.WEAHTER_SAND_STORM) {
            weatherMode = 4;
        } else if(wm == WeatherMode.WEAHTER_RAIN) {
            weatherMode = 5;
        } else if(wm == WeatherMode.WEAHTER_THUNDERSTORM) {
            weatherMode = 6;
        } else if(wm == WeatherMode.WEAHTER_SNOW) {
            weatherMode = 7;
        }
        return weatherMode;
    }

    /**
     * Same kind-to-value mapping as the ID method, but it returns a string resource. Unknown or
     * null falls back to R.string.cm_unknown.
     */
    public int getWeatherStringID(WeatherMode wm) {
        int weatherMode = R.string.cm_unknown;
        if(wm == WeatherMode.WEAHTER_SUNNY) {
        	weatherMode = R.string.cm_sunny;
        } else if(wm== WeatherMode.WEAHTER_CLOUDY) {
        	weatherMode = R.string.cm_cloudy;
        } else if(wm == WeatherMode.WEAHTER_FOG) {
        	weatherMode = R.string.cm_fog;
        } else if(wm == WeatherMode.WEAHTER_SAND_STORM) {
        	weatherMode = R.string.cm_sand;
        } else if(wm == WeatherMode.WEAHTER_RAIN) {
        	weatherMode = R.string.cm_rainy;
        } else if(wm == WeatherMode.WEAHTER_THUNDERSTORM) {
        	weatherMode = R.string.cm_thunder;
        } else if(wm == WeatherMode.WEAHTER_SNOW) {
        	weatherMode = R.string.cm_snow;
        }
        return weatherMode;
    }

    /**
     * Sorts provider weather text into a kind using rules that depend on the current mode. In
     * unknown mode, or with null text in 2345 mode, it returns WEAHTER_UNKNOW.
     */
    public WeatherMode getWeatherMode(String weatherStr) {
        WeatherMode weatherMode= WeatherMode.WEAHTER_UNKNOW;
        if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            // Yahoo text is a numeric code that matches getWeatherModeID one to one. These
            // branches call equals directly, so callers in this mode pass non-null text.
            if(weatherStr.equals("1")) {
                weatherMode = WeatherMode.WEAHTER_SUNNY;
            } else if(weatherStr.equals("2")) {
                weatherMode = WeatherMode.WEAHTER_CLOUDY;
            } else if(weatherStr.equals("3")) {
                weatherMode = WeatherMode.WEAHTER_FOG;
            } else if(weatherStr.equals("4")) {
                weatherMode = WeatherMode.WEAHTER_SAND_STORM;
            } else if(weatherStr.equals("5")) {
                weatherMode = WeatherMode.WEAHTER_RAIN;
            } else if(weatherStr.equals("6")) {
                weatherMode = WeatherMode.WEAHTER_THUNDERSTORM;
            } else if(weatherStr.equals("7")) {
                weatherMode = WeatherMode.WEAHTER_SNOW;
            } else {
                weatherMode = WeatherMode.WEAHTER_UNKNOW;
            }
        } else if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
            // The first keyword found wins. Text with both the thunder and rain characters is a
            // thunderstorm, because thunder is checked before snow and rain; likewise snow beats
            // rain.
            if(weatherStr != null){
                if(weatherStr.contains("雷")) {
                    weatherMode = WeatherMode.WEAHTER_THUNDERSTORM;
                } else if(weatherStr.contains("雪")) {
                    weatherMode = WeatherMode.WEAHTER_SNOW;
                } else if(weatherStr.contains("雨")) {
                    weatherMode = WeatherMode.WEAHTER_RAIN;
                } else if(weatherStr.contains("晴")) {
                    weatherMode = WeatherMode.WEAHTER_SUNNY;
                } else if(weatherStr.contains("阴") || weatherStr.contains("云")) {
                    weatherMode = WeatherMode.WEAHTER_CLOUDY;
                } else if(weatherStr.contains("雾")) {
                    weatherMode = WeatherMode.WEAHTER_FOG;
                } else if(weatherStr.contains("沙")) {
                    weatherMode = WeatherMode.WEAHTER_SAND_STORM;
                } else {
                    weatherMode = WeatherMode.WEAHTER_UNKNOW;
                }
            }
        } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            // CM weather types arrive as decimal strings, and several codes share one kind. For
            // example, "14" and "7" both give WEAHTER_RAIN, and any code not listed gives
            // WEAHTER_UNKNOW.
            if(weatherStr.equals("2") || weatherStr.equals("3")) {
                weatherMode = WeatherMode.WEAHTER_SUNNY;
            } else if(weatherStr.equals("1") || weatherStr.equals("10") || weatherStr.equals("16") || weatherStr.equals("18")) {
                weatherMode = WeatherMode.WEAHTER_CLOUDY;
            } else if(weatherStr.equals("9") || weatherStr.equals("13")) {
                weatherMode = WeatherMode.WEAHTER_FOG;
            } else if(weatherStr.equals("17")) {
                weatherMode = WeatherMode.WEAHTER_SAND_STORM;
            } else if(weatherStr.equals("7") || weatherStr.equals("8") || weatherStr.equals("14") || weatherStr.equals("15")) {
                weatherMode = WeatherMode.WEAHTER_RAIN;
            } else if(weatherStr.equals("6")) {
                weatherMode = WeatherMode.WEAHTER_THUNDERSTORM;
            } else if(weatherStr.equals("4") || weatherStr.equals("5") || weatherStr.equals("11") || weatherStr.equals("12")) {
                weatherMode = WeatherMode.WEAHTER_SNOW;
            } else {
                weatherMode = WeatherMode.WEAHTER_UNKNOW;
            }
        }

        return weatherMode;
    }  
    
    /**
     * Returns the one callback object built when this manager was made, so every caller gets the
     * same instance.
     */
    @Override
    public Object getBingoWeatherCallBack() {
        return mValneRelWeatherCallBack;
    }
    
    /**
     * Each call replaces the wrapper. From then on, updates go to the newest outside listener
     * only.
     */
    @Override
    public void setBingoWeatherListener(Object bingoweatherlistener) {
    	Log.v("BingoWeather", "WeatherManager setBingoWeatherListener");
        mBingoWeatherListener = new BingoWeatherListener(bingoweatherlistener);
    }

    /**
     * Anonymous inner class that reads the outer fields each time it is called, so it always works
     * with the mode and manager chosen most recently.
     */
    public ValneRelWeatherCallBack mValneRelWeatherCallBack = new ValneRelWeatherCallBack() {
        public void init() {
        }

        public void registerObservers() {
        	Log.v("BingoWeather", "WeatherManager registerObservers a");
            // This branches on the raw mode string, while its sibling methods branch on the enum.
            // It passes the listener field for that provider so that unregistering can later hand
            // over the same instance.
            if(mWeatherModeString.equals(WEATHER_2345_MODE)) {
            	Log.v("BingoWeather", "WeatherManager mWeatherClockService2345.registerObservers mWeatherClockService2345=" + String.valueOf(mWeatherClockService2345));
                mWeatherClockService2345.registerObservers(mContext, mListener2345);
            } else if(mWeatherModeString.equals(WEATHER_YAHOO_MODE)) {
            	Log.v("BingoWeather", "WeatherManager mWeatherClockServiceYahoo.registerObservers");
            	mWeatherClockServiceYahoo.registerObservers(mContext, mListenerYahoo);
            } else if(mWeatherModeString.equals(WEATHER_CM_MODE)) {
            	Log.v("BingoWeather", "WeatherManager mWeatherClockServiceCM.registerObservers");
            	mWeatherClockManagerCM.registerObservers(mContext, mListenerCM);
            }
        }

        // Uses the same listener instances that registerObservers passed. Nothing is done in
        // unknown mode or when the manager was never set up.
        public void unRegisterObservers() {
            if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
                if( mWeatherClockService2345 != null ) {
                    mWeatherClockService2345.unregisterObservers(mContext, mListener2345);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	if( mWeatherClockServiceYahoo != null ) {
                    mWeatherClockServiceYahoo.unregisterObservers(mContext, mListenerYahoo);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null ) {
                    mWeatherClockManagerCM.unregisterObservers(mContext, mListenerCM);
                }
            }
       } 
        
        // Asks the chosen manager whether its service is installed. It returns false in unknown
        // mode or when no manager exists.
        public boolean isWeatherServiceInstall(){
        	boolean b = false;
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		if( mWeatherClockService2345 != null ) {
        			b = mWeatherClockService2345.isWeatherServiceInstall();
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	if( mWeatherClockServiceYahoo != null ) {
            		b = mWeatherClockServiceYahoo.isWeatherServiceInstall();
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null ) {
            		b = mWeatherClockManagerCM.isWeatherServiceInstall();
                }
            }
            return b;
        }    

        // Passes the refresh request to the chosen manager. In unknown mode it does nothing.
        public void refreshWeather() {
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		if( mWeatherClockService2345 != null ) {
        			mWeatherClockService2345.refreshWeather();
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	if( mWeatherClockServiceYahoo != null ) {
            		mWeatherClockServiceYahoo.refreshWeather();
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null ) {
            		mWeatherClockManagerCM.refreshWeather();
                }
            }        
        }

        // Reads the refresh flag held by the chosen manager. It defaults to false when there is no
        // manager.
        public boolean isRefresh() {
        	boolean b = false;
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		if( mWeatherClockService2345 != null ) {
        			b = mWeatherClockService2345.isRefresh();
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	if( mWeatherClockServiceYahoo != null ) {
            		b = mWeatherClockServiceYahoo.isRefresh();
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null ) {
            		b = mWeatherClockManagerCM.isRefresh();
                }
            }        
            return b;
        }    

        // Writes the flag to the chosen manager only. Switching modes does not carry it across.
        public void setRefresh(boolean isRefresh) {
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		if( mWeatherClockService2345 != null ) {
        			mWeatherClockService2345.setRefresh(isRefresh);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	if( mWeatherClockServiceYahoo != null ) {
            		mWeatherClockServiceYahoo.setRefresh(isRefresh);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null ) {
            		mWeatherClockManagerCM.setRefresh(isRefresh);
                }
            }        
        }

        // Only the 2345 manager is asked to download. In Yahoo and CM modes the call is logged and
        // does nothing.
        public void startDownLoad() {
        	Log.v("BingoWeather", "WeatherManager startDownLoad");
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		Log.v("BingoWeather", "WeatherManager startDownLoad a mWeatherClockService="+ String.valueOf(mWeatherClockService2345));
        		if( mWeatherClockService2345 != null ) {
        			Log.v("BingoWeather", "WeatherManager startDownLoad b ");
        			mWeatherClockService2345.startDownLoad();
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	
            }                  
        }

        // The context argument is ignored. The manager receives the context saved by the
        // constructor.
        public void showTimeSet(Context context) {
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		if( mWeatherClockService2345 != null ) {
        			mWeatherClockService2345.showTimeSet(mContext);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	if( mWeatherClockServiceYahoo != null ) {
            		mWeatherClockServiceYahoo.showTimeSet(mContext);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null ) {
            		mWeatherClockManagerCM.showTimeSet(mContext);
                }
            }            
        }

        // Like showTimeSet, this hands the constructor's context, not the argument, to the chosen
        // manager.
        public void showWeatherDetailActivity(Context context) {
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		if( mWeatherClockService2345 != null ) {
        			mWeatherClockService2345.showWeatherDetailActivity(mContext);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	if( mWeatherClockServiceYahoo != null ) {
            		mWeatherClockServiceYahoo.showWeatherDetailActivity(mContext);
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null ) {
            		mWeatherClockManagerCM.showWeatherDetailActivity(mContext);
                }
            }               
        }
        
        // Answers a keyed query by putting a value into the caller's JSON object. Supported keys
        // are "tempunit", "supportdownload" and "currenttemp". A null key, an unknown key or a
        // null result leaves the object untouched, and a JSONException from put is printed.
        public void setExtMessage(String msgkey, JSONObject result) {
        	if(mWeatherServiceMode == WeatherServiceMode.MODE_2345) {
        		if( mWeatherClockService2345 != null &&  result!= null) {
        			if(msgkey != null && msgkey.equals("tempunit")) {
                		try {
							result.put(msgkey, tempUnit);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	} else if(msgkey != null && msgkey.equals("supportdownload")) {
                		try {
                			// The 2345 provider reports that it supports download. The field is
                			// set here and not read back anywhere else.
                			isSupportDownload = true;
							result.put(msgkey, isSupportDownload);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	} else if(msgkey != null && msgkey.equals("currenttemp")) {
                		try {
							result.put(msgkey, tempCurrentInt);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	}
                }
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_YAHOO) {
            	// Unlike the 2345 and CM branches, this one does not require the Yahoo manager to
            	// exist; it only needs a result object.
            	if(  result!= null) {
            		if(msgkey != null && msgkey.equals("tempunit")) {
                		try {
							result.put(msgkey, tempUnit);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	} else if(msgkey != null && msgkey.equals("supportdownload")) {
                		try {
                			// Yahoo and CM report no download support, which matches startDownLoad
                			// doing nothing in those modes.
                			isSupportDownload = false;
							result.put(msgkey, isSupportDownload);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	} else if(msgkey != null && msgkey.equals("currenttemp")) {
                		try {
							result.put(msgkey, tempCurrentInt);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	}
            	}
            } else if(mWeatherServiceMode == WeatherServiceMode.MODE_CM) {
            	if( mWeatherClockManagerCM != null  &&  result!= null) {
            		if(msgkey != null && msgkey.equals("tempunit")) {
                		try {
							result.put(msgkey, tempUnit);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	} else if(msgkey != null && msgkey.equals("supportdownload")) {
                		try {
                			isSupportDownload = false;
							result.put(msgkey, isSupportDownload);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	} else if(msgkey != null && msgkey.equals("currenttemp")) {
                		try {
							result.put(msgkey, tempCurrentInt);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	}
            	}
            } 
        }
    };
    
    /**
     * Made when the manager is constructed, so the same instances are registered and unregistered
     * for the whole life of the manager.
     */
    public Listener2345 mListener2345 = new Listener2345();
    public ListenerYahoo mListenerYahoo = new ListenerYahoo();
    public ListenerCM mListenerCM = new ListenerCM();
    
    /**
     * Receives CM weather, time and download events, turns them into the outside listener's form
     * and forwards them. The outer shared temperature fields are updated along the way.
     */
    class ListenerCM implements WeatherClockManagerCM.UpdateWeatherTimeListener, WeatherClockManagerCM.NewDownloadListener{
    	/**
    	 * Holds the last download status and percent seen by this listener. It is written only by
    	 * setInvalidate.
    	 */
    	ValneRelDownloadLink mBingoDownloadLink = new ValneRelDownloadLink(){
    		ValneRelWeather.AppLinkStatusType mAppLinkStatusType = ValneRelWeather.AppLinkStatusType.statusNone;;
    		int pecent = 0;
    		
			@Override
			public ValneRelWeather.AppLinkStatusType getStatus() {
				return mAppLinkStatusType;
			}

			@Override
			public int getCurrentPecent() {
				return pecent;
			}

			@Override
			public void setStatus(ValneRelWeather.AppLinkStatusType statusType) {
				mAppLinkStatusType = statusType;
			}

			@Override
			public void setCurrentPecent(int p) {
				pecent = p;
			}  		
    	};
        /**
         * Matches the view's status number to each enum ordinal in turn and forwards a fixed type
         * code. None is 0, Downloading 1, Installing 2, Paused 3, Max 4 and Finished 5. For
         * example, a paused view at 40 percent sends setInvalidate(3, 40).
         */
        public void setInvalidate(DownloadLinkView downloadLinkView){
        	if(downloadLinkView != null && mBingoDownloadLink != null && mBingoWeatherListener != null) {
        		mBingoDownloadLink.setCurrentPecent(downloadLinkView.percent);
        		if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusNone.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusNone);
        			mBingoWeatherListener.setInvalidate(0, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusDownloading.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusDownloading);
        			mBingoWeatherListener.setInvalidate(1, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusInstalling.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusInstalling);
        			mBingoWeatherListener.setInvalidate(2, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusPaused.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusPaused);
        			mBingoWeatherListener.setInvalidate(3, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusMax.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusMax);
        			mBingoWeatherListener.setInvalidate(4, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusFinished.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusFinished);
        			mBingoWeatherListener.setInvalidate(5, mBingoDownloadLink.getCurrentPecent());
        		} else {
        			// Any other status number sends type 0 with percent 0. The stored status is
        			// left as it was, although the percent has already been updated.
        			mBingoWeatherListener.setInvalidate(0,0);
        		}
        	}
       }        
        
		/**
		 * Passes the action text unchanged to the outside listener if one is installed.
		 */
		public void updateTime(String action) {
        	if(mBingoWeatherListener != null){
        		mBingoWeatherListener.updateTime(action);
            }
        }
    	
        /**
         * A missing or empty city name counts as no data and takes the fallback branch. All four
         * temperature fields and the unit are overwritten only when the data is valid.
         */
        public void updateWeather(CMWeatherData wdfuData) {
        	if(mBingoWeatherListener != null && wdfuData != null && wdfuData.getCityName() != null && wdfuData.getCityName().length() > 0){
        		tempMaxInt = wdfuData.getTemperaturehigh();
        		tempMinInt = wdfuData.getTemperaturelow();
        		tempCurrentInt = wdfuData.getCurrentTemperature();
        		tempUnit = wdfuData.getTemperatureunit();
        		// The numeric type is turned into text so the CM branch of getWeatherMode can sort
        		// it; type 6 becomes "6" and then a thunderstorm.
        		WeatherMode wm = getWeatherMode(""+wdfuData.getWeatherType());
        		String weather = "";
        		// If the label lookup fails, the label stays an empty string and the update is
        		// still sent.
        		try {
        			weather = LauncherApplication.getLauncherAppContext().getResources().getString(getWeatherStringID(wm)); 
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        		
        		// Converts only when the unit is 0 and the outside listener says it cannot handle
        		// units. The cast truncates toward zero: 50 gives (50-32)/1.8 = 10, and 0 gives
        		// -17.77…, which becomes -17. The current temperature is not converted.
        		boolean isSupportTempUnit = mBingoWeatherListener.isSupportTempUnit();
        		if(tempUnit == 0 && !isSupportTempUnit) {
            		//华氏度转摄氏度显示
            		int tempMinIntTemp = tempMinInt;
            		int tempMaxIntTemp = tempMaxInt;
            		tempMinInt = (int)((tempMinIntTemp - 32)/1.8);
            		tempMaxInt = (int)((tempMaxIntTemp - 32)/1.8);
            	}
        		
        		// Builds the text from the values that may have been converted, low first: a low
        		// of 10 and a high of 20 give "10~20℃".
        		mBingoWeatherListener.updateWeather(weather, getWeatherModeID(wm), tempMinInt+"~"+tempMaxInt+"℃", tempMaxInt, tempMinInt, wdfuData.getCityName());
            } else if(mBingoWeatherListener != null) {
            	// Tells the listener that there is no weather (null text, ID -1, no city) while
            	// still passing the last stored high and low.
            	mBingoWeatherListener.updateWeather(null, -1, null, tempMaxInt, tempMinInt, null);
            }
        }
    }

    
    /**
     * Yahoo counterpart of the CM listener. It forwards the provider's text and type unchanged,
     * and parses only the high and low.
     */
    class ListenerYahoo implements WeatherClockManagerYahoo.UpdateWeatherTimeListener, WeatherClockManagerYahoo.NewDownloadListener{
    	ValneRelDownloadLink mBingoDownloadLink = new ValneRelDownloadLink(){
    		ValneRelWeather.AppLinkStatusType mAppLinkStatusType = ValneRelWeather.AppLinkStatusType.statusNone;;
    		int pecent = 0;
    		
			@Override
			public ValneRelWeather.AppLinkStatusType getStatus() {
				return mAppLinkStatusType;
			}

			@Override
			public int getCurrentPecent() {
				return pecent;
			}

			@Override
			public void setStatus(ValneRelWeather.AppLinkStatusType statusType) {
				mAppLinkStatusType = statusType;
			}

			@Override
			public void setCurrentPecent(int p) {
				pecent = p;
			}  		
    	};
        /**
         * Same status-to-code mapping as the CM listener, kept in a separate download-link object.
         */
        public void setInvalidate(DownloadLinkView downloadLinkView){
        	if(downloadLinkView != null && mBingoDownloadLink != null && mBingoWeatherListener != null) {
        		mBingoDownloadLink.setCurrentPecent(downloadLinkView.percent);
        		if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusNone.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusNone);
        			mBingoWeatherListener.setInvalidate(0, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusDownloading.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusDownloading);
        			mBingoWeatherListener.setInvalidate(1, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusInstalling.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusInstalling);
        			mBingoWeatherListener.setInvalidate(2, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusPaused.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusPaused);
        			mBingoWeatherListener.setInvalidate(3, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusMax.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusMax);
        			mBingoWeatherListener.setInvalidate(4, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusFinished.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusFinished);
        			mBingoWeatherListener.setInvalidate(5, mBingoDownloadLink.getCurrentPecent());
        		} else {
        			mBingoWeatherListener.setInvalidate(0,0);
        		}
        	}
       }        
        
		public void updateTime(String action) {
        	if(mBingoWeatherListener != null){
        		mBingoWeatherListener.updateTime(action);
            }
        }
    	
        /**
         * Needs a weather label and a non-empty city name; anything else takes the fallback branch
         * with the stored temperatures.
         */
        public void updateWeather(WeatherClockManagerYahoo.WeatherDataForUpdate wdfuData) {
        	if(mBingoWeatherListener != null && wdfuData != null && wdfuData.weather.mWeather1 != null && wdfuData.weather.city_name != null && wdfuData.weather.city_name.length() > 0) {
        		// Parses the high and low into the shared fields. This works only in Yahoo mode,
        		// because setTemperature branches on the current mode.
        		setTemperature(wdfuData.weather.mTemp1);
                // The provider's weather type is sent directly as the ID, with no mapping. The
                // label is read through getWeatherInfo(), while the check above reads the weather
                // field directly.
                mBingoWeatherListener.updateWeather(wdfuData.getWeatherInfo().mWeather1, wdfuData.weather.mWeatherType, wdfuData.weather.mTemp1,tempMaxInt, tempMinInt, wdfuData.weather.city_name);
            } else if(mBingoWeatherListener != null) {
            	mBingoWeatherListener.updateWeather(null, -1, null, tempMaxInt, tempMinInt, null);
            }

        }
    }
    
    /**
     * 2345 counterpart. Weather arrives as an AIDL WeatherData whose text is sorted by keyword
     * into a kind and then an ID.
     */
    class Listener2345 implements WeatherClockManager2345.UpdateWeatherTimeListener, WeatherClockManager2345.NewDownloadListener{
    	ValneRelDownloadLink mBingoDownloadLink = new ValneRelDownloadLink(){
    		ValneRelWeather.AppLinkStatusType mAppLinkStatusType = ValneRelWeather.AppLinkStatusType.statusNone;;
    		int pecent = 0;
    		
			@Override
			public ValneRelWeather.AppLinkStatusType getStatus() {
				return mAppLinkStatusType;
			}

			@Override
			public int getCurrentPecent() {
				return pecent;
			}

			@Override
			public void setStatus(ValneRelWeather.AppLinkStatusType statusType) {
				mAppLinkStatusType = statusType;
			}

			@Override
			public void setCurrentPecent(int p) {
				pecent = p;
			}  		
    	};
        /**
         * Same status-to-code mapping as the other two listeners.
         */
        public void setInvalidate(DownloadLinkView downloadLinkView){
        	if(downloadLinkView != null && mBingoDownloadLink != null && mBingoWeatherListener != null) {
        		mBingoDownloadLink.setCurrentPecent(downloadLinkView.percent);
        		if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusNone.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusNone);
        			mBingoWeatherListener.setInvalidate(0, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusDownloading.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusDownloading);
        			mBingoWeatherListener.setInvalidate(1, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusInstalling.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusInstalling);
        			mBingoWeatherListener.setInvalidate(2, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusPaused.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusPaused);
        			mBingoWeatherListener.setInvalidate(3, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusMax.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusMax);
        			mBingoWeatherListener.setInvalidate(4, mBingoDownloadLink.getCurrentPecent());
        		} else if(downloadLinkView.getStatus() == DownloadLinkView.AppLinkStatusType.statusFinished.ordinal()) {
        			mBingoDownloadLink.setStatus(ValneRelWeather.AppLinkStatusType.statusFinished);
        			mBingoWeatherListener.setInvalidate(5, mBingoDownloadLink.getCurrentPecent());
        		} else {
        			mBingoWeatherListener.setInvalidate(0,0);
        		}
        	}
       }        
        
        public void updateTime(String action) {
        	if(mBingoWeatherListener != null){
        		mBingoWeatherListener.updateTime(action);
            }
        }
    	
        /**
         * Needs temperature text, weather text and an area name, all non-null. An empty area name
         * is still accepted here, unlike the CM and Yahoo checks.
         */
        public void updateWeather(WeatherData wdfuData) {
        	if(mBingoWeatherListener != null && wdfuData != null && wdfuData.getTemp() != null  && wdfuData.getCurrWeather() != null && wdfuData.getAreaName() != null) {
        		// Expects the "low~high℃" form handled by the 2345 branch of setTemperature.
        		setTemperature(wdfuData.getTemp());
        		WeatherMode wm = getWeatherMode(wdfuData.getCurrWeather());
        		mBingoWeatherListener.updateWeather(wdfuData.getCurrWeather(), getWeatherModeID(wm), wdfuData.getTemp(), tempMaxInt, tempMinInt, wdfuData.getAreaName());
            } else if(mBingoWeatherListener != null) {
            	mBingoWeatherListener.updateWeather(null, -1, null, tempMaxInt, tempMinInt, null);
            }

        }
    }
    
    /**
     * Forwards calls to an object of unknown type by looking up a method with the same name and
     * parameter types on that object's class and invoking it.
     */
    class BingoWeatherListener implements ValneRelWeatherListener {
    	Object mListenerObject;
    	Class mListenerClass;
		public BingoWeatherListener(Object bingoweatherlistener) {
			if(bingoweatherlistener != null) {
				mListenerObject = bingoweatherlistener;
				mListenerClass = bingoweatherlistener.getClass();
	        }
		}

		@Override
		public void updateWeather(String weatherMode, int weatherModeId,
				String temerature, int tempMax, int tempMin, String city) {
			// A null object passed to the constructor leaves both fields null, so each forwarded
			// call does nothing.
			if(mListenerObject != null && mListenerClass != null) {
				try {
					// getDeclaredMethod finds only methods declared on that exact class, not
					// inherited ones. A missing method throws, and the catch below prints it.
					Method recMethod = mListenerClass.getDeclaredMethod("updateWeather",String.class, int.class, String.class, int.class, int.class, String.class);
					recMethod.invoke(mListenerObject, weatherMode, weatherModeId, temerature,tempMax, tempMin, city);
				} catch (Exception e) {
					// Any reflection failure is printed and swallowed, so a failed update has no
					// effect on the caller.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void updateTime(String action) {
			if(mListenerObject != null && mListenerClass != null) {
				try {
					Method recMethod = mListenerClass.getDeclaredMethod("updateTime",String.class);
					recMethod.invoke(mListenerObject, action);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void setInvalidate(int type, int pecent) {
			// Logs both values before forwarding, even when no outside object is attached.
			Log.v("BingoWeather", "WeatherManager setInvalidate type="+ type);
			Log.v("BingoWeather", "WeatherManager setInvalidate pecent="+ pecent);
			if(mListenerObject != null && mListenerClass != null) {
				try {
					Method recMethod = mListenerClass.getDeclaredMethod("setInvalidate",int.class, int.class);
					recMethod.invoke(mListenerObject, type, pecent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns false unless the outside object declares a no-argument isSupportTempUnit that
		 * returns a Boolean true. CM updates then convert Fahrenheit to Celsius.
		 */
		public boolean isSupportTempUnit() {
			Log.v("BingoWeather", "isSupportTempUnit ");
			boolean isSupport = false;
			if(mListenerObject != null && mListenerClass != null) {
				try {
					Method recMethod = mListenerClass.getDeclaredMethod("isSupportTempUnit");
				    Object object = recMethod.invoke(mListenerObject);
				    // A null result or a non-Boolean result throws in the cast. The catch prints
				    // it and the answer stays false.
				    isSupport = ((Boolean)object).booleanValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return isSupport;
		}
    }
    
    /**
     * Reflective wrapper for the object given to initWeatherMode. Its only job is to pass this
     * manager to that object.
     */
    class BingoWeather implements ValneRelWeather {
    	Object mObject;
    	Class mClass;
    	
    	public BingoWeather(Object bingoweather) {
    		if(bingoweather != null) {
    			mObject = bingoweather;
    			mClass = bingoweather.getClass();
            }
    	}
    	
		@Override
		public void setBingoWeatherFramework(Object weatherframwork) {
			try {
				// If the wrapped object was null, mClass is null and this call throws. The catch
				// prints the error and nothing is passed on.
				Method recMethod = mClass.getDeclaredMethod("setBingoWeatherFramework",Object.class);
				recMethod.invoke(mObject, weatherframwork);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

}
