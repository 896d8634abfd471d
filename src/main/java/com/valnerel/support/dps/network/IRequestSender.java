package com.valnerel.support.dps.network;

import android.os.Handler;

import cn.net.valnerel.push.protocal.AppsMoBody;
import cn.net.valnerel.push.protocal.ContentMoBody;
import cn.net.valnerel.push.protocal.HeaderMoBody;
import cn.net.valnerel.push.protocal.HitsMoBody;

/**
 * The requests the push client sends; each returns the serial id of its HTTP task.
 */
public interface IRequestSender {

	int sendGetDpsHeader(Handler handler, HeaderMoBody reqObj);

	int sendGetDpsContent(Handler handler, ContentMoBody reqObj);

	int sendGetDpsAppinfo(Handler handler, AppsMoBody appInfoPkg);

	int sendGetDpsClickinfo(Handler handler, HitsMoBody clickInfoPkg);

	int sendGetDpsShuffle(HttpTaskListener runnable, String url);
}
