package com.valnerel.support.dps.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the push client's HTTP tasks on a small pool of threads.
 */
public class HttpThreadPoolController {
	private static HttpThreadPoolController instance = null;
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	private final Map<Integer, HttpTask> mTasks = new ConcurrentHashMap<Integer, HttpTask>();
	private final Map<Integer, Future<?>> mFutures = new ConcurrentHashMap<Integer, Future<?>>();

	public static synchronized HttpThreadPoolController getInstance() {
		if (instance == null) {
			instance = new HttpThreadPoolController();
		}
		return instance;
	}

	public void addHttpTask(final HttpTask task) {
		mTasks.put(task.getmSerialId(), task);
		mFutures.put(task.getmSerialId(), mPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					mTasks.remove(task.getmSerialId());
					mFutures.remove(task.getmSerialId());
				}
			}
		}));
	}

	/** Stops the task; a pause lets a running request end by itself. Returns the serial id, or -1. */
	public int cancelTask(int serialId, boolean bCausePause) {
		HttpTask task = mTasks.remove(serialId);
		Future<?> future = mFutures.remove(serialId);
		if (task == null) {
			return -1;
		}
		task.cancel();
		if (future != null) {
			future.cancel(!bCausePause);
		}
		return serialId;
	}

	public void destory() {
		mPool.shutdownNow();
		mTasks.clear();
		mFutures.clear();
		instance = null;
	}
}
