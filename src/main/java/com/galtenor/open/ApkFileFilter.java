package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

/** The downloaded host APKs. */
final class ApkFileFilter implements FilenameFilter {
    final LBMain main;

    ApkFileFilter(LBMain main) {
        this.main = main;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".apk");
    }
}
