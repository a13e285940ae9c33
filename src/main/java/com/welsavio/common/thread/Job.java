/*
 * Base for background work. A subclass implements run, and start hands the job's runnable to its
 * pool. When run returns, the runnable marks the job finished and posts it to a main-looper
 * handler, which calls onPostRun unless the job was cancelled. It then removes the job from its
 * pool. Each job starts out bound to the JobManager pool, with a name taken from a static counter.
 */
package com.welsavio.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welsavio.common.thread.pool.JobManager;
import com.welsavio.common.thread.pool.ThreadPool;

public abstract class Job {

	// 调试打印
	protected final static String TAG = Job.class.getSimpleName();

	// 消息标志
	private final static int MSG_FINISHED = 1;

	// 无特别说明，默认为数字来标识任务
	private static int count = 0;

	private boolean mFinished;
	private boolean mCanceled;
	private ThreadPool mThreadPool;
	private String mName;
	/**
	 * Defaults to 30 seconds (30,000 ms). ThreadPool.put schedules a delayed message only when
	 * this is positive.
	 */
	private long mMaxTime = 1000L * 30L;

	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Job job = (Job) msg.obj;
			// cancel sets the flag after the worker may already have queued this message, so the
			// flag is checked here on the main thread.
			if (!job.isCanceled()) {
				job.onPostRun();
			}
		}
	};

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Job.this.run();
			mFinished = true;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISHED, Job.this));
			if (mThreadPool != null) {
				mThreadPool.remove(Job.this);
			}
		};
	};

	public Job() {
		mName = String.valueOf(count++);
		mThreadPool = JobManager.getInstance();
	}

	protected abstract void run();

	protected void onPostRun() {

	}

	public Runnable getRunnable() {
		return mRunnable;
	}

	/**
	 * Removing first cancels the tracked future with interruption. The flag then stops onPostRun
	 * if the finish message is still pending.
	 */
	public void cancel() {
		if (mThreadPool != null) {
			mThreadPool.remove(this);
		}
		mCanceled = true;
	}

	@Override
	protected void finalize() throws Throwable {
		if (mThreadPool != null) {
			mThreadPool.remove(this);
		}
		super.finalize();
	}

	public String getName() {
		return mName;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public boolean isFinish() {
		return mFinished;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setMaxTime(long maxTime) {
		mMaxTime = maxTime;
	}

	public long getMaxTime() {
		return mMaxTime;
	}

	public void onTimeOut() {

	}

	public final void setThreadPool(ThreadPool threadPool) {
		mThreadPool = threadPool;
	}

	public Job start() {
		if (mThreadPool == null) {
			// Returns null with no pool set, so callers that chain on start must check the result.
			return null;
		}
		mThreadPool.put(Job.this);
		return this;
	}
}
