/*
 * Robolectric test helpers that advance the main looper's clock instead of waiting in real time,
 * log in through StubControl and store the tokens as the app does, draw frames so animations
 * progress, and gather visible text for assertions.
 */
package com.welsavio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubControl;
import backend.StubServer;

import com.welsavio.common.config.Preferences;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the start runner: the backend stand-in, waiting on the main looper, screen text. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The backend stand-in, started once per JVM, with a default position for the location stand-in. */
    public static StubControl server() {
        // Set only when absent, so a location given on the command line takes precedence.
        if (System.getProperty("location") == null) {
            System.setProperty("location", "31.2304,121.4737");
        }
        return StubServer.start();
    }

    /** Runs the main looper (and its clock) until the condition holds; background HTTP calls go on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round moves the looper clock forward 100 ms, firing delayed posts, then sleeps
            // 20 ms of real time so background threads can deliver results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs tasks that are already due, so UI updates posted alongside the awaited
        // change finish before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs the mobile in on the server and stores the tokens as the login screen does. */
    public static String[] login(String mobile) {
        String[] tokens = server().login(mobile);
        // tokens[0] is passed as the user token and tokens[1] as the access token, matching the
        // argument order of Preferences.setBind.
        Preferences.getInstance().setBind(tokens[0], tokens[1]);
        return tokens;
    }

    /** Draws the screen frame by frame for about a second as the display would, so slides (drawers) run. */
    public static void frames(android.app.Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Sized from the decor view, so the activity must be laid out first; Bitmap.createBitmap
        // rejects a zero width or height.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            root.draw(canvas);
            idle(20);
        }
    }

    /** The texts of the shown TextViews (buttons included) under root, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and the output follows depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
