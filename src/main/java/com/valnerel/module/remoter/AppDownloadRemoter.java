package com.valnerel.module.remoter;

import android.content.Context;

import com.valnerel.module.AppRemoteRequestListener.RemoteReqInfo;
import com.valnerel.module.AppRemoteRequestListener.RemoteRspInfo;
import com.valnerel.module.IAppRemoter;
import com.valnerel.util.AppOsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads an operator shortcut's app (the item's url to its path) and hands the APK to the installer. A stop
 * pauses the download; the next start resumes it from what is already on disk.
 */
public class AppDownloadRemoter implements IAppRemoter<RemoteReqInfo, RemoteRspInfo> {

	private Context mContext;
	private Callbacks<RemoteRspInfo> mCallbacks;
	private volatile boolean mPaused;
	private volatile Thread mWorker;
	private volatile boolean mUpdateEnabled = true;
	private volatile int mProgress;
	private String mTitle;
	private String mPath;

	@Override
	public boolean needContext() {
		return true;
	}

	@Override
	public void setContext(Context c) {
		mContext = c;
	}

	@Override
	public String[] getRequiredParams() {
		return new String[] {PARAM_URL, PARAM_PATH, PARAM_SILENT_INSTALL, PARAM_PACKAGE_NAME};
	}

	@Override
	public void enableRemoteUpdate(boolean enable) {
		mUpdateEnabled = enable;
	}

	@Override
	public void startAction(final RemoteReqInfo data) {
		@SuppressWarnings("unchecked")
		final Map<String, Object> params = (Map<String, Object>) data.info;
		mTitle = data.title;
		mPath = (String) params.get(PARAM_PATH);
		mPaused = false;
		mCallbacks.onBegin(response(data.id, null), data.id);
		final Thread previous = mWorker;
		mWorker = new Thread("remote download " + mTitle) {
			@Override
			public void run() {
				try {
					// a download that was stopped ends before this one goes on with its file
					if (previous != null) {
						previous.join();
					}
				} catch (InterruptedException e) {
					return;
				}
				download(data.id, (String) params.get(PARAM_URL),
						Boolean.parseBoolean((String) params.get(PARAM_SILENT_INSTALL)));
			}
		};
		mWorker.start();
	}

	@Override
	public void stopAction(RemoteReqInfo data) {
		mPaused = true;
	}

	@Override
	public Object getInitialData() {
		return response(0, null);
	}

	@Override
	public Object getResultData() {
		return mPath;
	}

	@Override
	public void setRemoteCallbacks(Callbacks<RemoteRspInfo> data) {
		mCallbacks = data;
	}

	private RemoteRspInfo response(int id, String content) {
		RemoteRspInfo rsp = new RemoteRspInfo();
		rsp.id = id;
		rsp.title = mTitle;
		rsp.content = content;
		rsp.progress = mProgress;
		rsp.total = 100;
		return rsp;
	}

	private void download(int id, String url, boolean silent) {
		File target = new File(mPath);
		try {
			long done = target.exists() ? target.length() : 0;
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			done = resumed ? done : 0;
			long total = done + connection.getContentLength();
			target.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target, resumed);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (mWorker != Thread.currentThread()) {
						return;
					}
					if (mPaused) {
						mCallbacks.onPause(response(id, null));
						return;
					}
					out.write(buffer, 0, read);
					done += read;
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != mProgress) {
						mProgress = progress;
						if (mUpdateEnabled) {
							mCallbacks.onUpdate(response(id, null));
						}
					}
				}
			} finally {
				in.close();
				out.close();
			}
			mProgress = 100;
			mCallbacks.onEnd(response(id, null));
			AppOsUtil.installApk(mContext, mPath, silent);
		} catch (Exception e) {
			mCallbacks.onException(response(id, e.toString()));
		}
	}
}
