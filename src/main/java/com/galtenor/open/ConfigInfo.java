package com.galtenor.open;

import java.io.Serializable;

/**
 * A game component as the update server offers it and as its .cfg file keeps it: where it downloads from and
 * to, its version, and the md5s that check it.
 */
public class ConfigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String gameId;
    public String gameLib;
    public String gameName;
    public String url;
    public String savePath;
    public String configPath;
    public String targetPath;
    public long size;
    public String version;
    public String level;
    public String downloadStatus;
    public String forceUpdate;
    public boolean patch;
    public String oldMd5;
    public String newMd5;
    public String diffMd5;
    public boolean autoDownload;
    public int flag;
    public String notifyTitle;
    public String notifyMsg;

    public ConfigInfo(String gameId, String gameLib, String gameName, String url, String savePath, String configPath,
            long size, String version, String level, String downloadStatus, String forceUpdate, boolean patch,
            String oldMd5, String newMd5, String diffMd5, boolean autoDownload, int flag, String notifyTitle,
            String notifyMsg) {
        this.gameId = gameId;
        this.gameLib = gameLib;
        this.gameName = gameName;
        this.url = url;
        this.savePath = savePath;
        this.configPath = configPath;
        this.size = size;
        this.version = version;
        this.level = level;
        this.downloadStatus = downloadStatus;
        this.forceUpdate = forceUpdate;
        this.patch = patch;
        this.oldMd5 = oldMd5;
        this.newMd5 = newMd5;
        this.diffMd5 = diffMd5;
        this.autoDownload = autoDownload;
        this.flag = flag;
        this.notifyTitle = notifyTitle;
        this.notifyMsg = notifyMsg;
    }
}
