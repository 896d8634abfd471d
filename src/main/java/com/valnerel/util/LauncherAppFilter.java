/*
 * Launcher app filter that hides any component found in the hidden-app list taken from
 * LauncherAppState.
 */
package com.valnerel.util;

import android.content.ComponentName;

import com.valnerel.launcher3.AppFilter;
import com.valnerel.launcher3.LauncherAppState;

import java.util.ArrayList;

public class LauncherAppFilter extends AppFilter {
    private ArrayList<ComponentName> mHiddenAppList = null;

    @Override
    public void loadHiddenAppList(LauncherAppState appState) {
        mHiddenAppList = appState.getHiddenAppList();
    }

    @Override
    public boolean shouldShowApp(ComponentName app) {
        // Every app is shown until loadHiddenAppList stores a non-null list; matching uses
        // ComponentName equality on package and class.
        return null == mHiddenAppList || !mHiddenAppList.contains(app);
    }
}
