/*
 * Drives a two-step exchange: a header request, then, after a delay taken from the header reply, a
 * content request, with the outcome reported to a RemoteRequestListener. Every step runs as a
 * message on one Handler that has this object as its callback. That Handler is passed to each
 * NetworkOperator send call, and handleMessage treats codes 300, 400, 500, 600 and 900 as the
 * replies. The state field records which request is in flight, so transport errors can be retried
 * with counts and intervals read from the config provider. setAppBaseTask must be called before
 * run, because every request reads the task.
 */
package com.valnerel.support.dps.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import cn.net.valnerel.push.protocal.AppsMoBody;
import cn.net.valnerel.push.protocal.AppsMoHead;
import cn.net.valnerel.push.protocal.ContentMoBody;
import cn.net.valnerel.push.protocal.ContentMoHead;
import cn.net.valnerel.push.protocal.ContentMtBody;
import cn.net.valnerel.push.protocal.HeaderMoBody;
import cn.net.valnerel.push.protocal.HeaderMoHead;
import cn.net.valnerel.push.protocal.HeaderMtBody;
import cn.net.valnerel.push.protocal.HitsMoBody;
import cn.net.valnerel.push.protocal.HitsMoHead;

import com.valnerel.support.dps.network.NetworkOperator;
import com.valnerel.support.dps.task.AppBaseTask;
import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.support.dps.util.DpsSettings;
import com.valnerel.support.dps.util.Logger;
import com.valnerel.support.dps.util.Utilities;

public class RemoteRequester implements Handler.Callback {

    private Context mContext;
    private AppBaseTask mAppTask;
  
    private Handler mHandler;
    private RemoteRequestListener mRequestListener;

    private NetworkOperator netOperator;
    
    // 重试间隔时间。秒
    private int headerRetryInterval;
    /**
     * Per-stage retry limits and intervals, loaded by initRequestConfig. They stay 0 if the config
     * query yields no row, which means no retries.
     */
    private int headerRetryCount;
    private int contentRetryInterVal;
    private int contentRetryCount;

    /**
     * Retries used in the current stage. It is reset when a cycle starts and again before the
     * content request, so each stage has its own budget.
     */
    private int retryCount = 0;

    /**
     * Holds one of the STATE_IN_ constants; handleError uses it to choose which request to repeat.
     */
    private int state = 0;// 目前状态

    // state
    private final static int STATE_IN_DEFAULT = 0;
    private final static int STATE_IN_REQ_HEADER = 11;
    private final static int STATE_IN_REQ_CONTENT = 12;

    // request action
    private final static int ACTION_REQUEST_HEADER = 1;
    /**
     * Codes for this object's own request steps. They differ from the reply codes 300 to 900, so
     * one switch handles both kinds.
     */
    private final static int ACTION_REQUEST_CONTENT = 2;

    private final static int MILLISECOND = 1000; // millisecond per second;

    /**
     * The Handler is created on the constructing thread and uses that thread's Looper, so that
     * thread runs every step and must have a Looper.
     */
    public RemoteRequester(Context context, RemoteRequestListener listener) {
        mContext = context;
        netOperator = NetworkOperator.get(mContext);
        mRequestListener = listener;
        initHandler();
    }

    public void setAppBaseTask(AppBaseTask appTask) {
        mAppTask = appTask;
    }

    /**
     * Calls while a request is in flight are ignored. Example: with state 11 during a header
     * request, run does nothing.
     */
    public void run() {
        if (state == STATE_IN_DEFAULT) {
            retryCount = 0;
            // 从数据库读取重试参数
            initRequestConfig();
            // Even the first request is posted rather than called directly, so it runs on the
            // Handler's thread.
            mHandler.sendEmptyMessage(ACTION_REQUEST_HEADER);
        }
    }

    private void initHandler() {
        mHandler = new Handler(this);
    }

    /**
     * Reads only the first config row; when there is no row, the previously loaded values are
     * kept.
     */
    public void initRequestConfig() { // 从数据库读取重试参数
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(DpsSettings.CONTENT_CONFIG_URI, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                headerRetryInterval = c.getInt(c.getColumnIndex("headerRetryInterval"));
                headerRetryCount = c.getInt(c.getColumnIndex("headerRetryCount"));
                contentRetryInterVal = c.getInt(c.getColumnIndex("contentRetryInterVal"));
                contentRetryCount = c.getInt(c.getColumnIndex("contentRetryCount"));
            }
            c.close();
        }
    }

    private void sendMessage(Message msg, long delay) { // 和Handler中的sendMessageDelayed类似
        if (delay != 0) {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
            }
        }
        handleMessage(msg);

    }

    private Message buildMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;

        return msg;
    }

    /**
     * Stores the server's config and broadcasts that the interval changed. The retry fields in
     * this object keep their old values until initRequestConfig runs again.
     */
    private void updateRequestConfig(ContentValues value) {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.update(DpsSettings.CONTENT_CONFIG_URI, value, null, null);
        Intent updateIntent = new Intent("com.valnerel.intent.broadcast.LONG_INTERVAL_CHANGED");
        mContext.sendBroadcast(updateIntent);
    }

    /**
     * Only -2, the code used for transport failures, is retried, and only while retryCount is
     * below the stage's limit. Example: headerRetryCount 3 and headerRetryInterval 10 allow three
     * further header requests, each 10000 ms after a failure, and the fourth failure reaches the
     * listener. Codes -1 and -3 go straight to the listener.
     */
    private void handleError(int errInState) {
        if (errInState == -2) {
            if (state == STATE_IN_REQ_HEADER) {
                // header
                Logger.logE("DPS-联网请求获取头部异常!!!!!" + retryCount + "~" + headerRetryCount);
                if (retryCount < headerRetryCount) {
                    mHandler.sendEmptyMessageDelayed(ACTION_REQUEST_HEADER, headerRetryInterval * MILLISECOND);
                    retryCount++;
                    return;
                }
            } else if (state == STATE_IN_REQ_CONTENT) {
                // content
                Logger.logE("DPS-联网请求获取内容异常!!!!!" + retryCount + "~" + contentRetryCount);
                if (retryCount < contentRetryCount) {
                    mHandler.sendEmptyMessageDelayed(ACTION_REQUEST_CONTENT, contentRetryInterVal * MILLISECOND);
                    retryCount++;
                    return;
                }
            }
        }

        // 异常处理
        state = STATE_IN_DEFAULT;
        mRequestListener.onRequestError(errInState);
    }

    /**
     * Keeps the versions that have no matching row in the header provider and joins them with
     * commas. Example: if splitting gives 1, 2 and 3 and only 2 is stored, the result is "1,3"; if
     * all are stored, the result is the empty string.
     */
    public String getValidPaVersions(String orgPaVersions) {
        StringBuffer newPaVersions = new StringBuffer();
        String[] versions = Utilities.splitString(orgPaVersions, ",");
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = null;

        final String selection = "paVersion=?";

        for (String v : versions) {
            Logger.logE("DPS-联网返回头部 getValidPaVersions v : " + v);
            c = resolver.query(DpsSettings.CONTENT_HEADER_URI, new String[] { "paVersion" },
                    selection, new String[] { v }, null);
            // A null cursor counts as no match, so the version is kept.
            if (c == null || c.getCount() == 0) {
                newPaVersions.append(v).append(",");
            }
            Logger.logE("DPS-联网返回头部 getValidPaVersions c : " + c);
            if (c != null) {
                c.close();
                c = null;
            }
        }

        if (c != null) {
            c.close();
        }

        String result = "";
        if (newPaVersions.length() > 0) {
            // Drops the trailing comma added after the last kept version.
            result = newPaVersions.substring(0, newPaVersions.length() - 1);
        }

        return result;
    }

    /**
     * Returns true for every message except the two header-reply paths that end in an error, which
     * return false.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // The adapter built from the current task chooses one of three header variants: app
            // info, click info or plain header. Each sets state before sending, so a failed reply
            // is retried as a header request.
            case ACTION_REQUEST_HEADER:
                Logger.logE("DPS-联网请求头部~");
                // The user name and network type are read again on every attempt, retries
                // included.
                mAppTask.setUserName(DpsEnvironment.getUserName(mContext));
                String lacInfo = DpsEnvironment.getNetworkType(mContext);
                Logger.logE("DPS-联网请求头部~ lac: " + lacInfo);
                mAppTask.setInfoLac(lacInfo);
                DpsTaskNetworkAdapter headerAdapter = new DpsTaskNetworkAdapter(mAppTask);
                if(headerAdapter.isAppInfo()){
                    AppsMoHead appMoHead = headerAdapter.getaMoHead();
                    AppsMoBody appMoBody = headerAdapter.getaMoBody();                
                    state = STATE_IN_REQ_HEADER;
                    netOperator.setGetDpsHeader(appMoHead);
                    netOperator.sendGetDpsAppinfo(mHandler, appMoBody);                
                }else if(headerAdapter.isClickInfo()){
                    HitsMoHead hitHead = headerAdapter.getAppHitsMoHead();
                    HitsMoBody hitBody = headerAdapter.getAppHitsMoBody();                
                    state = STATE_IN_REQ_HEADER;
                    netOperator.setGetDpsHeader(hitHead);
                    netOperator.sendGetDpsClickinfo(mHandler, hitBody);                
                }else{
                    HeaderMoHead moHead = headerAdapter.getMoHead();
                    HeaderMoBody moBody = headerAdapter.getMoBody();
                    state = STATE_IN_REQ_HEADER;
                    netOperator.setGetDpsHeader(moHead);
                    netOperator.sendGetDpsHeader(mHandler, moBody);
                }
                break;
            // retryCount was reset by the header reply, so content retries count from zero.
            case ACTION_REQUEST_CONTENT:
                Logger.logE("DPS-联网请求内容~");
                mAppTask.setUserName(DpsEnvironment.getUserName(mContext));
                
                DpsTaskNetworkAdapter contentAdapter = new DpsTaskNetworkAdapter(mAppTask);
                ContentMoHead contentHead = contentAdapter.getcMoHead();
                ContentMoBody contentBody = contentAdapter.getcMoBody();
                state = STATE_IN_REQ_CONTENT;
                netOperator.setGetDpsHeader(contentHead);
                netOperator.sendGetDpsContent(mHandler, contentBody);
                break;
            // Treated as a transport failure, retryable just like 900.
            case 300:
                handleError(-2);
                break;
            // Header reply: the server's config is stored first, then the PA versions it lists are
            // filtered against those already stored locally.
            case 400:
                HeaderMtBody pkg = (HeaderMtBody) msg.obj;
                Logger.logE("DPS-联网返回头部~");
               

                // update interval parameters
                DpsTaskNetworkAdapter rspAdapter = new DpsTaskNetworkAdapter(pkg);
                ContentValues config = rspAdapter.getConfigValues();
                updateRequestConfig(config);

                // set valid pa versions to task.
                String rspPaVersions = rspAdapter.getPaVersions();
                Logger.logE("DPS-联网返回头部 rspPaVersions : " + rspPaVersions);
                // A missing or blank version list ends the cycle with error -1 and no retry.
                if (rspPaVersions != null && rspPaVersions.trim().length() != 0) {
                    String validPaVersions = getValidPaVersions(rspPaVersions);
                    Logger.logE("DPS-联网返回头部 validPaVersions : " + validPaVersions);
                    if (validPaVersions.length() > 0) {
                        mAppTask.setPaVersions(validPaVersions.equals(rspPaVersions) ? rspPaVersions : validPaVersions);
                        // The content request waits the interval carried by the reply, in seconds.
                        // Example: an interval of 5 posts the request 5000 ms later.
                        long interval = rspAdapter.getContentNetworkingInterval();
                        retryCount = 0;
                        mHandler.sendEmptyMessageDelayed(ACTION_REQUEST_CONTENT, interval * MILLISECOND);
                    } else {
                        // all PA versions already exist locally
                        Logger.logE("DPS-请求异常，本地有相同PA version!!!!!");
                        // -3 is never retried, so state returns to default and the listener
                        // receives the error.
                        handleError(-3);
                        return false;
                    }
                } else {
                    Logger.logE("DPS-请求头部失败，没有PA version~");
                    handleError(-1);
                    return false;
                }
                break;
            // Content reply: the listener gets the task together with an adapter over the reply
            // body.
            case 500:
                Logger.logE("DPS-联网返回内容~");

                ContentMtBody contentRspBody = (ContentMtBody) msg.obj;
                DpsTaskNetworkAdapter contentRspAdapter = new DpsTaskNetworkAdapter(contentRspBody);
                retryCount = 0;
                // state is reset only after the listener returns, so a call to run from inside
                // onFinishRequest is ignored.
                mRequestListener.onFinishRequest(mAppTask, contentRspAdapter);
                state = STATE_IN_DEFAULT;

                break;
            // Finish without content: the listener receives null in place of the adapter.
            case 600:
                mRequestListener.onFinishRequest(mAppTask, null);
                state = STATE_IN_DEFAULT;
                break;
            // Network failure, retried if the current stage still has retries left.
            case 900:
                Logger.logE("DPS-请求网络异常!!!!!");
                handleError(-2);
                break;
            default:
                break;
        }
        return true;
    }

}
