package com.valnerel.module.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.valnerel.module.download.client.BingoDownloadInfo;
import com.valnerel.module.download.client.DownloadLinkView;
import com.valnerel.module.download.client.DownloadLinkView.AppLinkStatusType;
import com.valnerel.module.download.client.IDownloadCallback;
import com.valnerel.module.download.client.IDownloadInterface;
import com.valnerel.util.AppOsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The launcher's download service (action com.valnerel.download.DownService): downloads an app's APK to its
 * path, tells the callbacks that follow that app of the progress, then hands the APK to the installer.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    private final HashMap<String, DownloadLinkView> mStates = new HashMap<String, DownloadLinkView>();
    private final HashMap<String, IDownloadCallback> mFollowers = new HashMap<String, IDownloadCallback>();
    private final HashMap<String, String> mFollowedPackages = new HashMap<String, String>();

    private final IDownloadInterface.Stub mBinder = new IDownloadInterface.Stub() {
        @Override
        public void beginDownload(IDownloadCallback callback, BingoDownloadInfo info) {
            final String pkg = info.getPackageName();
            synchronized (mStates) {
                DownloadLinkView state = mStates.get(pkg);
                if (state != null && state.status == AppLinkStatusType.statusDownloading.ordinal()) {
                    return;
                }
                if (callback != null) {
                    mFollowers.put(pkg + "#begin", callback);
                    mFollowedPackages.put(pkg + "#begin", pkg);
                }
                mStates.put(pkg, new DownloadLinkView(AppLinkStatusType.statusDownloading, 0));
            }
            final BingoDownloadInfo download = info;
            new Thread("download " + pkg) {
                @Override
                public void run() {
                    download(download);
                }
            }.start();
        }

        @Override
        public void addAppLinkStatus(String key, IDownloadCallback callback, BingoDownloadInfo info, boolean add) {
            DownloadLinkView state;
            synchronized (mStates) {
                if (!add) {
                    mFollowers.remove(key);
                    mFollowedPackages.remove(key);
                    return;
                }
                mFollowers.put(key, callback);
                mFollowedPackages.put(key, info.getPackageName());
                state = mStates.get(info.getPackageName());
            }
            tell(callback, state != null ? state : new DownloadLinkView(AppLinkStatusType.statusNone, 0));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The path as a file on the external storage, where downloads go. */
    static File targetFile(String path) {
        String storage = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(storage) ? new File(path) : new File(storage, path);
    }

    private void download(BingoDownloadInfo info) {
        File target = targetFile(info.getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrlPath()).openConnection();
            int total = connection.getContentLength();
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                long done = 0;
                int percent = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int now = total > 0 ? (int) (done * 100 / total) : 0;
                    if (now != percent) {
                        percent = now;
                        report(info.getPackageName(), new DownloadLinkView(AppLinkStatusType.statusDownloading, percent));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            report(info.getPackageName(), new DownloadLinkView(AppLinkStatusType.statusFinished, 100));
            AppOsUtil.installApk(this, target.getPath(), false);
        } catch (Exception e) {
            Log.e(TAG, "Download of " + info.getUrlPath() + " failed", e);
            target.delete();
            report(info.getPackageName(), new DownloadLinkView(AppLinkStatusType.statusNone, 0));
        }
    }

    private void report(String pkg, DownloadLinkView state) {
        LinkedHashSet<IDownloadCallback> callbacks = new LinkedHashSet<IDownloadCallback>();
        synchronized (mStates) {
            mStates.put(pkg, state);
            for (String key : mFollowers.keySet()) {
                if (pkg.equals(mFollowedPackages.get(key))) {
                    callbacks.add(mFollowers.get(key));
                }
            }
        }
        for (IDownloadCallback callback : callbacks) {
            tell(callback, state);
        }
    }

    private static void tell(IDownloadCallback callback, DownloadLinkView state) {
        try {
            callback.setInvalidate(state);
        } catch (RemoteException e) {
            Log.e(TAG, "A download follower is gone", e);
        }
    }
}
