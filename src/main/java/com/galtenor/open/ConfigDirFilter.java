package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class ConfigDirFilter implements FilenameFilter {
    final VersionManager manager;

    ConfigDirFilter(VersionManager vm) {
        manager = vm;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".cfg");
    }
}
