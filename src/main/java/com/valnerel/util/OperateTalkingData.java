/*
 * Process-wide singleton that forwards launcher analytics to FlurryAgent. init configures the
 * agent, onStart and onStop open and close a session for an activity, and the onEvent overloads
 * log an event, optionally with parameters. Event names and labels that start with dps_td_ are
 * treated as string-resource names and replaced by the resource text before logging; in the
 * overloads that resolve them, an unresolvable one drops the event. All logging is gated by
 * bOpened.
 */
package com.valnerel.util;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.valnerel.support.dps.util.DpsEnvironment;

import java.util.HashMap;
import java.util.Map;

public class OperateTalkingData {
    /**
     * Created on the first get() call and returned by every later call.
     */
    static private OperateTalkingData talkingData = null;

    /**
     * Whether TalkingData is used; Flurry is used otherwise.
     */
    private static final boolean useTalkingData = false;
    /**
     * Never reassigned in this class, so it stays true and every gated branch runs.
     */
    private static boolean bOpened = true;

    public static OperateTalkingData get() {
        if (talkingData == null) {
            talkingData = new OperateTalkingData();
        }
        return talkingData;
    }

    public void init(Context context) {
        if (bOpened) {
            // Builds the agent with logging enabled; call this before the session and event
            // methods.
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(context, "YOUR_FLURRY_API_KEY");
        }
    }

    public void onStart(Activity activity) {
        // Not gated by bOpened; pair each onStart with an onStop for the same activity.
        FlurryAgent.onStartSession(activity);
    }
    
    public void onStop(Activity activity) {
        FlurryAgent.onEndSession(activity);
    }

    public void onResume(Activity activity) {
        if (!bOpened) {
        }
    }

    public void onPause(Activity activity) {
        if(!bOpened) {
        }
    }

    public void onEvent(Context mContext, String event_str) {
        if (bOpened) {
            // A dps_td_ name is looked up as a string resource of that name. For example,
            // "dps_td_open" logs the text of the resource named dps_td_open, and if no such
            // resource exists (id 0) nothing is logged. All other names are logged unchanged.
            if (event_str.startsWith("dps_td_")) {
                int res_id = DpsEnvironment.getResourceId(mContext, event_str, "string");
                if (res_id != 0) {
                    String str = mContext.getString(res_id);
                    FlurryAgent.logEvent(str);
                }
            } else {
                FlurryAgent.logEvent(event_str);
            }
        }
    }

    /**
     * No dps_td_ resolution here: event_str and event_label are sent unchanged, with the label
     * under the parameter key "event_label".
     */
    public void onEvent(Context mContext, String event_str, String event_label) {
        if (bOpened) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("event_label", event_label);
            FlurryAgent.logEvent(event_str, articleParams);
        }
    }

    public void onEvent(Context mContext, String event_str, String event_label, String arg1, String arg2) {
        if (bOpened) {
            // event_str and event_label are each resolved as in the two-argument overload; if
            // either dps_td_ name has no resource, the whole event is dropped.
            if (event_str.startsWith("dps_td_")) {
                int res_id = DpsEnvironment.getResourceId(mContext, event_str, "string");
                if (res_id != 0) {
                    event_str = mContext.getString(res_id);
                } else {
                    return;
                }
            }

            if (event_label.startsWith("dps_td_")) {
                int res_id = DpsEnvironment.getResourceId(mContext, event_label, "string");
                if (res_id != 0) {
                    event_label = mContext.getString(res_id);
                } else {
                    return;
                }
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            // Parameter keys come from the string resources dps_key_title and dps_key_pkgname; if
            // either is missing, getString receives id 0 and throws Resources.NotFoundException.
            String key1 = mContext.getString(DpsEnvironment.getResourceId(mContext, "dps_key_title", "string"));
            String key2 = mContext.getString(DpsEnvironment.getResourceId(mContext, "dps_key_pkgname", "string"));
            map.put(key1, arg1);
            map.put(key2, arg2);

            Map<String, String> flurryInfo = new HashMap<String, String>();
            
            // if the resource match the pattern, it's some dps resource, so use dps_td_string
            flurryInfo.put("dps_td_string", event_label);
            
            // arg1 and arg2 are sent under those resource keys alongside the label stored under
            // "dps_td_string".
            flurryInfo.put(key1, arg1);
            flurryInfo.put(key2, arg2);
            
            FlurryAgent.onEvent(event_str, flurryInfo);
        }
    }

    /**
     * Same as the five-argument overload, but sends only the title parameter.
     */
    public void onEvent(Context mContext, String event_str, String event_label, String arg1) {
        if (bOpened) {
            if (event_str.startsWith("dps_td_")) {
                int res_id = DpsEnvironment.getResourceId(mContext, event_str, "string");
                if (res_id != 0) {
                    event_str = mContext.getString(res_id);
                } else {
                    return;
                }
            }

            if (event_label.startsWith("dps_td_")) {
                int res_id = DpsEnvironment.getResourceId(mContext, event_label, "string");
                if (res_id != 0) {
                    event_label = mContext.getString(res_id);
                } else {
                    return;
                }
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            String key1 = mContext.getString(DpsEnvironment.getResourceId(mContext, "dps_key_title", "string"));
            map.put(key1, arg1);

            Map<String, String> flurryInfo = new HashMap<String, String>();
            
            // if the resource match the pattern, it's some dps resource, so use dps_td_string
            flurryInfo.put("dps_td_string", event_label);
            
            flurryInfo.put(key1, arg1);
            
            FlurryAgent.onEvent(event_str, flurryInfo);
        }
    }
}
