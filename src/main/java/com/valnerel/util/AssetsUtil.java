/*
 * Thin wrappers that fetch bitmaps through the shared BitmapCachePool singleton and return null
 * when no pool instance is available. getDrawableFromAssets normalises a leading slash and wraps
 * the pooled bitmap in a BitmapDrawable built on the context's resources.
 */
package com.valnerel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.valnerel.launcher3.tool.BitmapCachePool;

public class AssetsUtil {
    public static Bitmap getImageFromFile(Context context, String filename) {
        Bitmap image = null;
        BitmapCachePool bitmapPool = BitmapCachePool.getInstance();

        if (null != bitmapPool) {
            image = bitmapPool.getBitmap(filename, context, false);
        }

        return image;
    }
    
    public static Bitmap getImageFromAssetsFile(Context context, String filePath) {
        Bitmap image = null;
        BitmapCachePool bitmapPool = BitmapCachePool.getInstance();

        if (null != bitmapPool) {
            image = bitmapPool.getBitmap(filePath, context);
        }

        return image;
    }

    public static BitmapDrawable getDrawableFromAssets(Context context, String name) {
        BitmapDrawable drawable = null;
        // Drops one leading slash only, so "/icons/a.png" is looked up as "icons/a.png" and
        // "//a.png" becomes "/a.png".
        String path = name.startsWith("/") ? name.substring(1) : name;
        Bitmap bitmap = getImageFromAssetsFile(context, path);

        // A null bitmap from the pool gives a null drawable rather than an empty one.
        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    public static void recycle(String filePath) {
        BitmapCachePool bitmapPool = BitmapCachePool.getInstance();
        bitmapPool.clearCache(filePath);
    }   
}
