/*
 * Default pool for jobs, a synchronized singleton with 2 core threads, up to 8 threads, a 3-second
 * keep-alive and priority 5. stop shuts it down and clears the instance, so the next getInstance
 * creates a new one.
 */
package com.welsavio.common.thread.pool;

import com.welsavio.common.thread.Job;

public class JobManager extends ThreadPool {
	private static final int MAX_THREAD_COUNT = 8;
	protected static final String TAG = JobManager.class.getSimpleName();
	private static JobManager instance;

	private JobManager() {
		super(2, MAX_THREAD_COUNT, 3, 5);
	}

	public static synchronized JobManager getInstance() {
		if (instance != null) {
			return instance;
		}
		if (instance == null) {
			instance = new JobManager();
		}
		return instance;
	}

	public static synchronized void stop() {
		getInstance().shutdown();
		instance = null;
	}

	public static void submit(Job job) {
		getInstance().put(job);
	}
}
