package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class ReadyCfgConveyFilter implements FilenameFilter {
    final VersionManager manager;

    ReadyCfgConveyFilter(VersionManager vm) {
        manager = vm;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".cfg");
    }
}
