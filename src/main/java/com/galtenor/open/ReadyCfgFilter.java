package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class ReadyCfgFilter implements FilenameFilter {
    final VersionManager manager;

    ReadyCfgFilter(VersionManager versionManager) {
        manager = versionManager;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".cfg");
    }
}
