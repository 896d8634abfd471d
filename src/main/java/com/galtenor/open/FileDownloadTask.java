package com.galtenor.open;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a host APK update to dir/fileName, telling its progress with com.galtenor.open.download.progress,
 * then finished (md5 checked) or error; excl_lb_kxqp/apkDownloadStatus says where it stands.
 */
final class FileDownloadTask implements Runnable {
    private static final String TAG = "FileDownloadTask";
    final DownloadRegistry registry;
    final String type;
    final String dir;
    final String path;
    final String url;
    final String fileName;
    final String md5;
    final String version;

    FileDownloadTask(DownloadRegistry registry, String type, String dir, String path, String url, String fileName,
            String md5, String version) {
        this.registry = registry;
        this.type = type;
        this.dir = dir;
        this.path = path;
        this.url = url;
        this.fileName = fileName;
        this.md5 = md5;
        this.version = version;
    }

    private Intent result(String action) {
        Intent intent = new Intent("com.galtenor.open.download." + action);
        intent.setPackage(registry.context.getPackageName());
        intent.putExtra("filename", fileName);
        intent.putExtra("filepath", path);
        intent.putExtra("type", type);
        intent.putExtra("version", version);
        intent.putExtra("md5", md5);
        return intent;
    }

    private void status(String status) {
        registry.context.getSharedPreferences("excl_lb_kxqp", Context.MODE_MULTI_PROCESS).edit()
                .putString("apkDownloadStatus", status).commit();
    }

    @Override
    public void run() {
        registry.callback.onStart(this);
        File file = new File(path);
        try {
            status("downloading");
            new File(dir).mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != shown) {
                        shown = progress;
                        registry.context.sendBroadcast(result("progress").putExtra("progress", progress));
                    }
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
                connection.disconnect();
            }
            if (md5 != null && !md5.equalsIgnoreCase(GameUtil.getInstance().computeFileMd5(path))) {
                throw new IllegalStateException("md5 mismatch");
            }
            status("finished");
            registry.context.sendBroadcast(result("finished"));
        } catch (Exception e) {
            Log.e(TAG, "download of " + url + " failed", e);
            file.delete();
            status("");
            registry.context.sendBroadcast(result("error").putExtra("error", e.toString()));
        } finally {
            synchronized (DownloadRegistry.downloadMap) {
                DownloadRegistry.downloadMap.remove(fileName);
            }
            registry.callback.onFinish(this);
        }
    }
}
