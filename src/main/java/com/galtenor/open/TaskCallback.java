/*
 * Lifecycle callbacks for background work: start, progress with an integer code, and finish.
 */
package com.galtenor.open;

public interface TaskCallback {
    void onFinish(Object obj);

    void onProgress(Object obj, int i);

    void onStart(Object obj);
}
