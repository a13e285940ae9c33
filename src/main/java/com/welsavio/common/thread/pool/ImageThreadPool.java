/*
 * Singleton pool for image work: 10 core threads, up to 100 threads, a 10-second keep-alive and
 * thread priority 4. The static helpers submit to, purge or shut down the shared instance. stop
 * clears the instance so the next getInstance builds a fresh pool.
 */
package com.welsavio.common.thread.pool;

import com.welsavio.common.thread.Job;

public class ImageThreadPool extends ThreadPool {
	private static final int MAX_THREAD_COUNT = 100;
	private static final int CORE_THREAD_COUNT = 10;
	private static final int KEEP_ALIVE_TIME = 10;
	protected static final String TAG = ImageThreadPool.class.getSimpleName();
	private static ImageThreadPool instance;

	private ImageThreadPool() {
		super(CORE_THREAD_COUNT, MAX_THREAD_COUNT, false, KEEP_ALIVE_TIME, 4);
	}

	public static void clear() {
		getInstance().purge();
	}

	public static ImageThreadPool getInstance() {
		if (instance != null) {
			return instance;
		}
		if (instance == null) {
			instance = new ImageThreadPool();
		}
		return instance;
	}

	public static void stop() {
		getInstance().shutdown();
		instance = null;
	}

	public static void submit(Job job) {
		getInstance().put(job);
	}

	@Override
	protected void resetInstance() {
		super.resetInstance();
		instance = null;
		getInstance();
	}
}
