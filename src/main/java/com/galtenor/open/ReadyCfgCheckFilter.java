package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class ReadyCfgCheckFilter implements FilenameFilter {
    final VersionManager manager;

    ReadyCfgCheckFilter(VersionManager vm) {
        manager = vm;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".cfg");
    }
}
