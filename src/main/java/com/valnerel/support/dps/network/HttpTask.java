package com.valnerel.support.dps.network;

import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One HTTP request of the push client: a POST of the packet (or a GET), tried up to its maximum counts; each
 * failure goes to the listener, which may point the task at another address, tried then even past those counts.
 */
public class HttpTask implements Runnable {
	private static final int TIMEOUT = 10000;
	private static final AtomicInteger sSerial = new AtomicInteger();

	public String url;
	public Handler handler;
	private final boolean mPost;
	private final int mCmd;
	private final byte[] mBody;
	private final HttpTaskListener mListener;
	private final int mSerialId = sSerial.incrementAndGet();
	private int mMaxTryCounts = 1;
	private int mMaxSingleTry = 1;
	private int mSingleTry = 0;
	private volatile boolean mCancelled = false;

	public HttpTask(String url, boolean post, int cmd, byte[] body, HttpTaskListener listener) {
		this.url = url;
		mPost = post;
		mCmd = cmd;
		mBody = body;
		mListener = listener;
	}

	public int getmSerialId() {
		return mSerialId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSingleTry(int singleTry) {
		mSingleTry = singleTry;
	}

	public void setMaxTryCounts(int maxTryCounts) {
		mMaxTryCounts = maxTryCounts;
	}

	public void setMaxSingleTry(int maxSingleTry) {
		mMaxSingleTry = maxSingleTry;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	void cancel() {
		mCancelled = true;
	}

	@Override
	public void run() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			for (int tries = 0; (tries < mMaxTryCounts || mSingleTry == 0) && !mCancelled; tries++) {
				mSingleTry++;
				int status = 0;
				String message = "";
				try {
					HttpUriRequest request;
					if (mPost) {
						HttpPost post = new HttpPost(url);
						post.setEntity(new ByteArrayEntity(mBody == null ? new byte[0] : mBody));
						request = post;
					} else {
						request = new HttpGet(url);
					}
					HttpResponse response = client.execute(request);
					status = response.getStatusLine().getStatusCode();
					if (status == 200) {
						mListener.onRemoteServerConnected(url);
						mListener.onReceiveResponseData(mCmd, response, this);
						return;
					}
					message = response.getStatusLine().getReasonPhrase();
					EntityUtils.consume(response.getEntity());
				} catch (Exception e) {
					message = String.valueOf(e.getMessage());
				}
				if (mSingleTry < mMaxSingleTry && tries + 1 < mMaxTryCounts) {
					continue;
				}
				mListener.onDealHttpError(mCmd, status, message, this);
				if (mSingleTry != 0) {
					return;
				}
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
