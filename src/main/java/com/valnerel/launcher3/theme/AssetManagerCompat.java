/*
 * Creates a new AssetManager through reflection and calls its addAssetPath method reflectively, so
 * resources can be read from any package file path. Callers add a path first, then take the
 * instance from getAssetManager.
 */
package com.valnerel.launcher3.theme;

import android.content.res.AssetManager;

import java.lang.reflect.Method;

public class AssetManagerCompat {
    AssetManager mAssetManager;

    Class mAssetManagerClass;

    /**
     * If reflection fails, both fields are set to null. addAssetPath then returns 0 and
     * getAssetManager returns null.
     */
    AssetManagerCompat() {
        try {
        	mAssetManagerClass = Class.forName("android.content.res.AssetManager");
        	mAssetManager =(AssetManager)mAssetManagerClass.getConstructor().newInstance();
        }catch (Exception e) {
            e.printStackTrace();
            mAssetManager = null;
            mAssetManagerClass = null;
        }
    }

    /**
     * Returns the cookie that AssetManager reports for the added path. It returns 0 when there is
     * no instance or the reflective call throws, so 0 means the path was not added.
     */
    public final int addAssetPath(String path) {
        if (mAssetManager == null || mAssetManagerClass == null)
            return 0;
        
        try {
            Method addAssetPathMethod = mAssetManagerClass.getMethod("addAssetPath",String.class);
        	return ((Integer)addAssetPathMethod.invoke(mAssetManager,path)).intValue(); 
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    AssetManager getAssetManager() {
        return mAssetManager;
    }
}
