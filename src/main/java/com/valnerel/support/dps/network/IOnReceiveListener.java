package com.valnerel.support.dps.network;

import android.os.Handler;

import cn.net.valnerel.push.protocal.ContentMtBody;
import cn.net.valnerel.push.protocal.HeaderMtBody;

/**
 * What the decoded answers of the push server are handed to.
 */
public interface IOnReceiveListener {

	void onDealHttpException(Handler handler, int mCmdValue, int httpStatusCode, String httpStatusMsg, int serialID);

	/** The header, or null when the server answered "ok". */
	void onReceiveDpsHeader(Handler handler, HeaderMtBody pkg);

	void onReceiveDpsHeaderError(Handler handler, int errCode, String errMsg, int serialID);

	void onReceiveDpsContent(Handler handler, ContentMtBody pkg);

	void onReceiveDpsContentError(Handler handler, int errCode, String errMsg, int serialID);
}
