package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class DownloadingCfgFilter implements FilenameFilter {
    final VersionManager manager;

    DownloadingCfgFilter(VersionManager versionManager) {
        manager = versionManager;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".cfg");
    }
}
