/*
 * Caches decoded bitmaps in a singleton created on first use. Bitmaps are keyed by load path and
 * held through soft references on a reference queue, so the GC can reclaim them. getBitmap returns
 * a live cached bitmap, or opens the path from assets, a file or app-private storage, then decodes
 * and stores it. Each entry's use count rises on every hit and falls in clearCache(key), which
 * recycles the bitmap at zero. References the GC has cleared are purged from the table on the next
 * add or clear.
 */
package com.valnerel.launcher3.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class BitmapCachePool {
    private static boolean DEBUG = false;
    private static String Tag = "Janus";

    private static BitmapCachePool sInstancePool = null;

    public static BitmapCachePool getInstance() {
        if (sInstancePool == null) {
            sInstancePool = new BitmapCachePool();
        }
        return sInstancePool;
    }

    /**
     * Each value carries its own key, so a reference taken off the queue can find and remove its
     * table entry.
     */
    private Hashtable<Object, MySoftRef> mHashRefs;
    private ReferenceQueue<Bitmap> mReferenceQueue;

    private BitmapCachePool() {
        mHashRefs = new Hashtable<>();
        mReferenceQueue = new ReferenceQueue<>();
    }

    private void addCacheBitmap(Bitmap bmp, Object key) {
        // Draining the queue first stops cleared references from piling up in the table between
        // loads.
        cleanCache();
        MySoftRef ref = new MySoftRef(bmp, mReferenceQueue, key);
        mHashRefs.put(key, ref);
    }

    // Drops entries whose bitmaps were already reclaimed by the GC
    private void cleanCache() {
        MySoftRef ref = null;
        while ((ref = (MySoftRef) mReferenceQueue.poll()) != null) {
            mHashRefs.remove(ref._key);
        }
    }

    /**
     * Recycles only mutable bitmaps that are still reachable and not yet recycled; it leaves the
     * table entries for clearCache to remove.
     */
    private void clearStubbornCache() {
        Iterator<Map.Entry<Object, MySoftRef>> iter = mHashRefs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, MySoftRef> entry = iter.next();
            SoftReference<Bitmap> ref = entry.getValue();
            if (ref != null) {
                Bitmap bitmap = ref.get();
                if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public void clearCache(boolean isAll) {
        cleanCache();

        if (isAll) {
            clearStubbornCache();
        }

        mHashRefs.clear();

        System.gc();
        System.runFinalization();
    }

    public void clearCache() {
        clearCache(false);
    }

    /**
     * Loading sets the count to 1 and each hit adds one, so a bitmap loaded once and fetched twice
     * more needs three calls here before it is recycled. An immutable or cleared bitmap stays in
     * the table with count zero.
     */
    public void clearCache(Object key) {
        MySoftRef ref = mHashRefs.get(key);
        if (ref != null) {
            ref.reduceCounter();
            if (ref.getCounter() <= 0) {
                Bitmap bitmap = ref.get();
                if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    mHashRefs.remove(key);
                }
            }
        }
    }

    private class MySoftRef extends SoftReference<Bitmap> {
        private Object _key;
        private int _counter;

        public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, Object key) {
            super(bmp, q);
            _key = key;
            _counter = 1;
        }

        public void addCounter() {
            ++_counter;
            if (DEBUG) {
                Log.i(Tag, "BitmapCachePool addCounter _key:" + _key + " _counter:" + _counter);
            }
        }

        public void reduceCounter() {
            --_counter;
            // Clamping at zero absorbs surplus releases, and the next hit brings the count back to
            // 1.
            if (_counter < 0) {
                _counter = 0;
            }
            if (DEBUG) {
                Log.i(Tag, "BitmapCachePool reduceCounter _key:" + _key + " _counter:" + _counter);
            }
        }

        public int getCounter() {
            return _counter;
        }
    }

    /**
     * A present key counts as a hit and bumps the count even when its soft reference was cleared;
     * a recycled bitmap is evicted and reported as a miss.
     */
    private Bitmap getCacheBitmap(Object key) {
        Bitmap bmp = null;
        if (mHashRefs.containsKey(key)) {
            MySoftRef ref = mHashRefs.get(key);
            ref.addCounter();
            bmp = ref.get();
        }

        if (bmp != null && bmp.isRecycled()) {
            mHashRefs.remove(key);
            bmp = null;
        }
        return bmp;
    }

    /**
     * If the path is neither an asset nor a file on disk and no context is given, no stream opens
     * and null is returned without caching. Any exception is logged, and whatever bitmap was
     * decoded by then is returned.
     */
    public Bitmap getBitmap(String path, Context context, boolean isAsset) {
        Bitmap bmp = getCacheBitmap(path);

        InputStream is = null;
        try {
            if (bmp == null) {
                if (isAsset) {
                    AssetManager am = context.getAssets();
                    is = am.open(path);
                } else {
                	File imgFile = new File(path);
                	if (imgFile.exists()) {
                		is = new FileInputStream(path);
                	} else if (context != null){
	                    is = context.openFileInput(path);
                	}
                }

                if (is != null) {
                    try {
                        bmp = BitmapFactory.decodeStream(is);
                        addCacheBitmap(bmp, path);
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("BitmapCachePool", "warning log:" + e.getMessage());
        }

        return bmp;
    }

    public Bitmap getBitmap(String path, Context context) {
        return getBitmap(path, context, true);
    }
}
