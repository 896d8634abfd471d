package com.galtenor.open;

/** A host APK update as the update server offers it. */
public class FileDownloadInfo {
    public String type;
    public boolean force;
    public String url;
    public String version;
    public String size;
    public String md5;

    public FileDownloadInfo(String type, boolean force, String url, String version, String size, String md5) {
        this.type = type;
        this.force = force;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }
}
