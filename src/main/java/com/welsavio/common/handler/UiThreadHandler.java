/*
 * Wraps one static Handler bound to the main Looper so any thread can queue Runnables to run on
 * the UI thread. The post methods return the Handler's result, which is false when the message
 * could not be queued. The "once" variants first cancel pending posts of the same Runnable, so at
 * most one copy stays queued through this handler.
 */
package com.welsavio.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程的 Handler：加入检查，避免出现handler为空的问题
 */
public class UiThreadHandler {
	private static Handler uiHandler = new Handler(Looper.getMainLooper());

    public static final Handler getUiHandler() {
        return uiHandler;
    }

	public static final boolean post(Runnable runnable) {
		if (uiHandler == null) {
			return false;
		}
		return uiHandler.post(runnable);
	}

	public static final boolean postDelayed(Runnable runnable, long delay) {
		if (uiHandler == null) {
			return false;
		}
		return uiHandler.postDelayed(runnable, delay);
	}

	public static final boolean postOnceDelayed(Runnable runnable) {
		if (uiHandler == null) {
			return false;
		}
		uiHandler.removeCallbacks(runnable);
		// A delay of 0 still queues the Runnable, so it never runs inline on the caller's thread.
		return uiHandler.postDelayed(runnable, 0);
	}

	public static final boolean postOnceDelayed(Runnable runnable, long delay) {
		if (uiHandler == null) {
			return false;
		}
		uiHandler.removeCallbacks(runnable);
		return uiHandler.postDelayed(runnable, delay);
	}

	public static final void removeCallbacks(Runnable runnable) {
		if (uiHandler != null) {
			uiHandler.removeCallbacks(runnable);
		}
	}

	public static final void removeAllCallbacks() {
		if (uiHandler != null) {
			// A null token removes every callback and message on this shared handler, including
			// ones other callers posted through getUiHandler.
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	public static final boolean removeAllCallbacksPostOnceDelayed(Runnable runnable) {
		removeAllCallbacks();
		return postOnceDelayed(runnable);
	}

	public static final boolean removeAllCallbacksPostOnceDelayed(Runnable runnable, long delay) {
		removeAllCallbacks();
		return postOnceDelayed(runnable, delay);
	}
}
