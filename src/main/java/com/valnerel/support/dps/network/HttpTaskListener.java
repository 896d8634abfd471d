package com.valnerel.support.dps.network;

import org.apache.http.HttpResponse;

/**
 * What an HTTP task tells of its request.
 */
public interface HttpTaskListener {

	/** The server at this address answered. */
	void onRemoteServerConnected(String newAddress);

	void onReceiveResponseData(int cmdType, HttpResponse response, HttpTask task) throws Exception;

	/** The request failed; the listener may set another URL and reset the single tries to go on. */
	void onDealHttpError(int cmdType, int httpStatusCode, String httpStatusMsg, HttpTask task);
}
