/*
 * Wraps a ThreadPoolExecutor that has a bounded queue. Each submitted Job's Future is kept in a
 * weak-keyed map so remove can cancel it. put may post a delayed message for the job, then submits
 * its runnable and binds the job to this pool. shutdown purges queued work before stopping the
 * executor. restart lets subclasses replace their singleton through resetInstance.
 */
package com.welsavio.common.thread.pool;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welsavio.common.thread.Job;

import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {

	private static final int MSG_TIMEOUT = 1;
	protected static final String TAG = ThreadPool.class.getSimpleName();
	private ThreadPoolExecutor mPool;
	private ArrayBlockingQueue<Runnable> mBlockQueue;

	/**
	 * Weak keys let a job that is no longer referenced elsewhere drop out of the map without a
	 * remove call.
	 */
	private WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();

	private static Handler mHandler = new Handler(Looper.getMainLooper());

	public ThreadPool(int minPool, int maxPool, boolean timeout,
			long keepAliveTime, final int priority) {
		// Capacity 30. Once the core threads are busy and 30 tasks are queued, the executor adds
		// threads up to maxPool. Past that it calls the rejection handler.
		mBlockQueue = new ArrayBlockingQueue<Runnable>(30);
		mPool = new ThreadPoolExecutor(minPool, maxPool, keepAliveTime,
				TimeUnit.SECONDS, mBlockQueue, new ThreadFactory() {

					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r);
						thread.setPriority(priority);
						return thread;
					}
				}, new RejectedExecutionHandler() {

					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						// The rejected task was never queued, so this removal finds nothing. The
						// job does not run, and submit still returns normally.
						executor.remove(r);
					}
				});

		// allowCoreThreadTimeOut exists only from Gingerbread on, so older systems keep their core
		// threads alive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mPool.allowCoreThreadTimeOut(timeout);
		}
	}

	public ThreadPool(int minPool, int maxPool, long keepAliveTime,
			final int priority) {
		this(minPool, maxPool, false, keepAliveTime, priority);
	}

	/**
	 * After the executor and queue are emptied, the map is cleared only when no tracked job has a
	 * non-null future. The first future found ends the method and leaves the map as it is.
	 */
	synchronized void purge() {
		mPool.purge();
		mBlockQueue.clear();
		if (!mThreads.isEmpty()) {
			Iterator<Job> iterator = mThreads.keySet().iterator();
			while (iterator.hasNext()) {
				Job job = iterator.next();
				Future<?> f = mThreads.get(job);
				// a job that still has a future leaves the map untouched
				if (f != null) {
					return;
				}
			}
			mThreads.clear();
		}
	}

	public void put(Job job) {
		if (job == null) {
			return;
		}

		// The message carries the job and is delayed by getMaxTime milliseconds. A zero or
		// negative value skips it.
		if (job.getMaxTime() > 0) {
			Message msg = mHandler.obtainMessage(MSG_TIMEOUT, job);
			mHandler.sendMessageDelayed(msg, job.getMaxTime());
		}

		Future<?> future = mPool.submit(job.getRunnable());
		job.setThreadPool(this);
		mThreads.put(job, future);
	}

	public void remove(Job job) {
		if (job == null) {
			return;
		}
		Future<?> f = mThreads.remove(job);
		if (f != null) {
			// An argument of true interrupts the worker thread if the job is already running.
			f.cancel(true);
		}
		mPool.remove(job.getRunnable());
	}

	public void restart() {
		shutdown();
		resetInstance();
	}

	public void shutdown() {
		purge();
		mPool.shutdown();
	}

	protected void resetInstance() {

	}
}
