package com.galtenor.open;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Carries on starting once the APK update is set aside: the downloaded game if its jar is here, else the main
 * activity.
 */
final class StartGameThread extends Thread {
    final LBMain main;
    final VersionManager vm;

    StartGameThread(LBMain main, VersionManager vm) {
        this.main = main;
        this.vm = vm;
    }

    @Override
    public void run() {
        SharedPreferences extract = main.getSharedPreferences("excl_lb_extractInfo", Context.MODE_MULTI_PROCESS);
        String root = extract.getString("resExtracted", null);
        String component = extract.getString("components", null);
        ConfigInfo detail = root == null || component == null ? null
                : VersionManager.parseLocalConfig(root + "3rd/config/" + component);
        if (detail != null && detail.savePath != null && new File(detail.savePath).exists()) {
            main.startGame(detail.savePath);
        } else {
            main.startMainActivity();
        }
    }
}
