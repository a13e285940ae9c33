/*
 * Implements press-twice-to-exit. On a first press checkExit shows a tip and opens a three-second
 * window, which a main-thread Runnable closes by resetting the static flag. A second press inside
 * the window calls exit. exit waits for PreferenceEditorProxy to commit pending preference writes,
 * and only then does doExit close the tracked activities and the main activity.
 */
package com.welsavio.common.helper;

import com.welsavio.async.task.ActivityController;
import com.welsavio.common.config.preference.PreferenceEditorProxy;
import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.ui.component.UiHelper;
import com.welsavio.common.util.LogUtil;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.surface.MainActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExitHelper {
    private static boolean isExitBackPressed = false;
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            isExitBackPressed = false;
        }
    };

    public static void checkExit() {
        if (!isExitBackPressed()) {
            UiHelper.showTip(R.string.exit_tip);
            setExitBackPressed();
        } else {
            exit();
        }
    }

    public static boolean isExitBackPressed() {
        return isExitBackPressed;
    }

    public static void setExitBackPressed() {
        ExitHelper.isExitBackPressed = true;
        // Cancelling the pending reset first makes the window restart from the latest call: calls
        // at 0 s and 2 s keep the flag set until 5 s, not 3 s.
        UiThreadHandler.removeCallbacks(mExitRunnable);
        UiThreadHandler.postDelayed(mExitRunnable, 3000);
    }

    /**
     * The delay is in seconds, and doExit then runs on the scheduler's single background thread
     * rather than the UI thread.
     */
    private static void delayExit(int delay) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("--------------exit1--------");
                doExit();
            }
        }, delay, TimeUnit.SECONDS);
    }

    public static void doExit() {
        // 退出前，关闭未关闭的activity
        ActivityController.getInstance().clearActivity();
        MainActivity mainActivity = MainActivity.getInstance();

        // When no MainActivity instance exists, only the activity list is cleared.
        // moveTaskToBack(true) sends the whole task to the background whether or not this activity
        // is its root.
        if (mainActivity != null) {
            mainActivity.moveTaskToBack(true);
            mainActivity.finish();
        }
    }

    public static void exit() {
        PreferenceEditorProxy.getInstance().commitImmediately(new PreferenceEditorProxy.PerferenceListener() {
            @Override
            public void onCommit() {
                LogUtil.d("--------------exit2---------");
                doExit();
            }
        });
    }
}
