package com.valnerel.support.dps.service;

import com.valnerel.support.dps.task.AppBaseTask;

/**
 * What a poll of the push server ends in.
 */
public interface RemoteRequestListener {

	/** -1 no paVersion, -2 network failed after the retries, -3 all paVersions are known here. */
	void onRequestError(int errInState);

	/** The content adapter holds the jobs; null when the server answered "ok" to an upload. */
	void onFinishRequest(AppBaseTask task, DpsTaskNetworkAdapter adapter);
}
