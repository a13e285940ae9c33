/*
 * Checks the app's start paths with Robolectric. A first boot goes from the splash screen to a
 * two-page guide and then to the main screen. A later boot with a login refreshes the token and
 * opens the main screen after about three seconds. The crash handler the app installs writes an
 * uncaught exception to the trace log and hands it on to the handler it replaced. Each delay is
 * checked by idling just short of it, seeing nothing started, and then idling just past it.
 */
package com.welsavio.dzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.handler.CrashHandler;
import com.welsavio.common.model.transport.TokenHelper;
import com.welsavio.common.util.Constant;
import com.welsavio.dzzc.surface.IntroduceActivity;
import com.welsavio.dzzc.surface.MainActivity;
import com.welsavio.dzzc.surface.SplashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartShowsTheTwoPageGuideThenTheMainScreen() {
        TestSupport.server();
        // Empty bind values and a set first-boot flag make this run look like a new install.
        Preferences.getInstance().setBind("", "");
        Preferences.getInstance().setFirstBoot(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // push SDK initialised (its settings store opened) and the log directories made
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("push_settings.db").exists());
        // The log directories sit under external storage, and each must already exist once the
        // splash screen is set up.
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        assertTrue(new File(sd + Constant.NET_LOG_DIR).isDirectory());
        assertTrue(new File(sd + Constant.TRACE_LOG_DIR).isDirectory());
        assertTrue(new File(sd + Constant.DEBUG_LOG_DIR).isDirectory()); // the app runs in debug mode

        // 900 ms and then 200 more bound the splash delay: nothing is started at 900 ms, and the
        // guide is started by 1100 ms.
        TestSupport.idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity guide = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
        // Opening the guide clears the first-boot flag, so the next start goes past it.
        assertFalse(Preferences.getInstance().isFirstBoot());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.introduce_viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.image_index_points_layout);
        View start = guide.findViewById(R.id.immediately_use_tvw);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // One dot per page, and only the dot of the current page is enabled.
        assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
        // The start button is hidden on the first page and shown on the last; turning back to page
        // 0 hides it again.
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(1);
        assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled());
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(0);
        assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(1);
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartRefreshesTheTokenAndOpensTheMainScreenAfterThreeSeconds() throws Exception {
        TestSupport.login("13900000801");
        Preferences.getInstance().setFirstBoot(false);
        Field refreshed = TokenHelper.class.getDeclaredField("hasRefarshLogin");
        refreshed.setAccessible(true);
        // The refresh flag is static and stays set from earlier runs in the same JVM; clearing it
        // makes this start refresh again. The wait below ends when the flag is true again.
        refreshed.set(null, false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The same bracketing as the first test: nothing at 2900 ms, the main screen by 3100 ms.
        TestSupport.idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The main screen may open before the refresh has finished, so the flag is awaited
        // afterwards.
        TestSupport.waitFor("the token refresh", () -> {
            try {
                return refreshed.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheTraceLogAndHandedOn() throws Exception {
        // installed by the app at start (by name: each Robolectric sandbox of the JVM has its own class)
        assertEquals(CrashHandler.class.getName(), Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        CrashHandler crashHandler = CrashHandler.getInstance();
        Field previous = CrashHandler.class.getDeclaredField("mDefaultHandler");
        previous.setAccessible(true);
        Object before = previous.get(crashHandler);
        List<Throwable> handedOn = new ArrayList<Throwable>();
        // The handler it hands on to is swapped for a collector and put back in finally, so later
        // tests keep the app's chain even if this test fails.
        previous.set(crashHandler, (Thread.UncaughtExceptionHandler) (thread, e) -> handedOn.add(e));
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom 808");
            }, "worker-808");
            // The handler is set on this one thread, so the exception reaches it without going
            // through the JVM-wide default handler.
            worker.setUncaughtExceptionHandler(crashHandler);
            worker.start();
            // join() makes sure the handler has finished before the list and the log file are
            // read.
            worker.join();
        } finally {
            previous.set(crashHandler, before);
        }
        assertEquals("boom 808", handedOn.get(0).getMessage());
        File log = new File(Environment.getExternalStorageDirectory(), Constant.TRACE_LOG_DIR + File.separator + Constant.TRACE_LOG);
        String written = new String(Files.readAllBytes(log.toPath()));
        // The log must hold the thread name on its own line, then the exception line, then a frame
        // from the lambda in this class.
        assertTrue(written, written.contains("worker-808\njava.lang.IllegalStateException: boom 808\n\tat com.welsavio.dzzc.LaunchTest"));
    }
}
