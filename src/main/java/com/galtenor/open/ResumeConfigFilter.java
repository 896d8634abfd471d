package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class ResumeConfigFilter implements FilenameFilter {
    final ResumeThread loader;

    ResumeConfigFilter(ResumeThread lbloader) {
        loader = lbloader;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".cfg");
    }
}
