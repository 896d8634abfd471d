/*
 * Acts as a process-wide singleton between callers and NetworkingHelper. The send methods hand
 * request bodies to the helper, which queues HTTP tasks and returns their serial ids. The receive
 * callbacks turn decoded results or failures into Message objects posted to the Handler that came
 * with the request. The Context from the first get call is kept statically so NetworkingHelper can
 * reach SharedPreferences through getAppContext.
 */
package com.valnerel.support.dps.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.net.valnerel.push.protocal.AppsMoBody;
import cn.net.valnerel.push.protocal.ContentMoBody;
import cn.net.valnerel.push.protocal.ContentMtBody;
import cn.net.valnerel.push.protocal.HeaderMoBody;
import cn.net.valnerel.push.protocal.HeaderMtBody;
import cn.net.valnerel.push.protocal.HitsMoBody;

import com.valnerel.module.taf.jce.JceStruct;

public class NetworkOperator implements IRequestSender, IOnReceiveListener {
	private static NetworkOperator instance = null;
	private static Context appContext = null;
	private NetworkingHelper mainHttpEngine = null;
	private HttpThreadPoolController htPoolCtrl = null;

	/**
	 * 使用此方法获得NetworkOperator类的实例
	 */
	public static NetworkOperator get(Context context) {
		// Only the call that creates the instance stores its Context; later calls, even with a
		// different Context, get the existing instance and the first Context stays.
		if (instance == null) {
			instance = new NetworkOperator();
			appContext = context;
		}
		return instance;
	}

    public static Context getAppContext() {
        return appContext;
    }

	/**
	 * Shuts down the helper, then the thread pool, and drops the singleton, so the next get builds
	 * a new instance and stores that call's Context.
	 */
	public void destory() {
		mainHttpEngine.destory();
		htPoolCtrl.destory();
		instance = null;
	}

	/**
	 * Cancels without the pause flag and returns whatever the pool's cancelTask reports.
	 */
	public int cancelRequestTask(int serialId) {
		return htPoolCtrl.cancelTask(serialId, false);
	}
	
	public int cancelRequestTask(int serialId, boolean bCausePause) {
		return htPoolCtrl.cancelTask(serialId, bCausePause);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private NetworkOperator() {
		mainHttpEngine = NetworkingHelper.getInstance(this);
		htPoolCtrl = HttpThreadPoolController.getInstance();
	}

	@Override
	public void onDealHttpException(Handler handler, int mCmdValue,
			int httpStatusCode, String httpStatusMsg, int serialID) {
		// Failures arrive as message 900, with the HTTP status in arg1, the command value in arg2
		// and the status text in obj; with no handler the failure is dropped.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 900;
			msg.arg1 = httpStatusCode;
			msg.arg2 = mCmdValue;
			msg.obj = httpStatusMsg;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onReceiveDpsHeader(Handler handler, HeaderMtBody pkg) {
		if (handler != null) {
			Message m = Message.obtain();
			// A null header package is still delivered, but as 600 with a null obj, so handlers
			// must check what before reading obj.
			if (pkg == null) {
				m.what = 600;
			} else {
				m.what = 400;
			}
			m.obj = pkg;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveDpsHeaderError(Handler handler, int errCode,
			String errMsg, int serialID) {
		if (handler != null) {
			Message m = Message.obtain();
			// Header and content errors both use 300 with the code in arg1, so what alone does not
			// tell them apart.
			m.what = 300;
			m.obj = errMsg;
			m.arg1 = errCode;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveDpsContent(Handler handler, ContentMtBody pkg) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = 500;
			m.obj = pkg;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onReceiveDpsContentError(Handler handler, int errCode,
			String errMsg, int serialID) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = 300;
			m.obj = errMsg;
			m.arg1 = errCode;
			handler.sendMessage(m);
		}
	}

	@Override
	public int sendGetDpsHeader(Handler handler, HeaderMoBody reqObj) {
		return mainHttpEngine.sendGetDpsHeader(handler, reqObj);
	}

	@Override
	public int sendGetDpsContent(Handler handler, ContentMoBody reqObj) {
		return mainHttpEngine.sendGetDpsContent(handler, reqObj);
	}

	@Override
	public int sendGetDpsAppinfo(Handler handler, AppsMoBody appInfoPkg) {
		return mainHttpEngine.sendGetDpsAppinfo(handler, appInfoPkg);
	}

	@Override
	public int sendGetDpsClickinfo(Handler handler, HitsMoBody clickInfoPkg) {
		return mainHttpEngine.sendGetDpsClickInfo(handler, clickInfoPkg);
	}

	@Override
	public int sendGetDpsShuffle(HttpTaskListener runnable, String url) {
		return mainHttpEngine.sendGetDpsShuffle(runnable, url);
	}

	public void setGetDpsHeader(JceStruct stGetDpsHeaderReq) {
		mainHttpEngine.setGetDpsHeader(stGetDpsHeaderReq);
	}
	
	public void sendUploadDpsJceStruct(Handler handler, String funcname, JceStruct reqHeader,
            JceStruct reqBody) {
		// A missing header or body returns quietly: no task is queued and the handler gets no
		// message.
		if (reqHeader == null || reqBody == null)
			return;
		mainHttpEngine.sendUploadJceStruct(handler, funcname, reqHeader, reqBody);
	}
}
