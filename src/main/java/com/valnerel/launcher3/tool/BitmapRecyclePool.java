/*
 * Recycles bitmaps in batches on a cached thread pool. recycle() queues them, with at most 100
 * waiting and further offers dropped, and process() submits a worker that drains the queue.
 * Without isCache, the eighth queued bitmap triggers an immediate drain and cancels any pending
 * delayed one; fewer bitmaps schedule a single drain three seconds later on the timer. With
 * isCache, bitmaps wait for processCache.
 */
package com.valnerel.launcher3.tool;

import android.graphics.Bitmap;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class BitmapRecyclePool {
    private ExecutorService executor = Executors.newCachedThreadPool();
    private static BitmapRecyclePool mInstance = new BitmapRecyclePool();
    private LinkedBlockingQueue<BitmapObj> mQueue = new LinkedBlockingQueue<BitmapObj>(100);
    private static final int EXECUTE_COUNT = 8;
    /**
     * True while a delayed drain is scheduled and has not yet finished; the timer thread also
     * resets it.
     */
    private boolean executorRunning = false;
    private TimerTask mDelayTask;
    private Timer mTimer = new Timer();

    public static BitmapRecyclePool instance() {
        return mInstance;
    }

    public void recycle(Bitmap bitmap) {
        recycle(bitmap,false);
    }

    public void recycle(Bitmap bitmap, boolean isCache) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        BitmapObj obj = new BitmapObj();
        // Used only in the log line when the bitmap is processed.
        obj.id = bitmap.hashCode();
        obj.mBitmap = bitmap;
        mQueue.offer(obj);

        if (!isCache) {
            // For example, with a delayed drain pending, the eighth call cancels it, purges it
            // from the timer and drains all eight at once.
            if (mQueue.size() >= EXECUTE_COUNT) {
                if (executorRunning) {
                    mDelayTask.cancel();
                    mTimer.purge();
                }

                process();
                executorRunning = false;
            } else if (!executorRunning) {
                mDelayTask = new TimerTask() {
                    @Override
                    public void run() {
                        System.out.println("BitmapRecyclePool mDelayTask recycle running...");
                        process();
                        executorRunning = false;
                    }
                };

                mTimer.schedule(mDelayTask, 3 * 1000);
                executorRunning = true;
            }
        }
    }

    /**
     * Drains at once when delay is zero or less; an empty queue does nothing.
     */
    public void processCache(long delay) {
        if (mQueue.size() != 0) {
            if (delay > 0) {
                mDelayTask = new TimerTask() {
                    @Override
                    public void run() {
                        System.out.println("BitmapRecyclePool processCache running...");
                        process();
                    }
                };

                mTimer.schedule(mDelayTask, delay);
            } else {
                process();
            }
        }
    }

    /**
     * Each call submits a new worker; concurrent workers share the queue, and poll hands each
     * bitmap to only one of them.
     */
    private void process() {
        executor.execute(new Processor(mQueue));
    }

    private class BitmapObj {
        Bitmap mBitmap;
        int id;
    }

    private class Processor implements Runnable {
        private LinkedBlockingQueue<BitmapObj> queue;

        public Processor(LinkedBlockingQueue<BitmapObj> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            BitmapObj obj;
            while ((obj = queue.poll()) != null) {

                System.out.println("BitmapRecyclePool Process Bitmap obj: " + obj.id);

                if (obj.mBitmap != null && !obj.mBitmap.isRecycled()) {
                    obj.mBitmap.recycle();
                    obj.mBitmap = null;
                }
            }
        }
    }
}
