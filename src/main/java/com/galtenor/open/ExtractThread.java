package com.galtenor.open;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Extracts the APK's assets/<folder>/ files into dest, then lets the waiting start go on. */
final class ExtractThread extends Thread {
    final GameUtil util;
    final String folder;
    final String src;
    final String dest;

    ExtractThread(GameUtil util, String folder, String src, String dest) {
        this.util = util;
        this.folder = folder;
        this.src = src;
        this.dest = dest;
    }

    @Override
    public void run() {
        String prefix = "assets/" + folder + "/";
        try (ZipFile apk = new ZipFile(src)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(prefix) || name.contains("..")) {
                    continue;
                }
                File out = new File(dest, name.substring(prefix.length()));
                out.getParentFile().mkdirs();
                try (InputStream in = apk.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (GameUtil.overlaySync) {
            util.setAssetsing(false);
            GameUtil.overlaySync.notifyAll();
        }
    }
}
