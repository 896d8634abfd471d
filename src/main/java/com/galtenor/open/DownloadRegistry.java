package com.galtenor.open;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The host APK downloads under way (file name to FileDownloadInfo), with the service that runs them. */
public class DownloadRegistry {
    static final Map<String, FileDownloadInfo> downloadMap = new HashMap<String, FileDownloadInfo>();
    final TaskCallback callback;
    final Context context;

    public DownloadRegistry(TaskCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }
}
