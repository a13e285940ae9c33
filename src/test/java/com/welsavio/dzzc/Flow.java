/*
 * Runs the app's screens and services for the order tests. tick() is the shared step that until(),
 * and so next(), runs on every poll. Each tick turns the start and stop intents Robolectric
 * records into real service lifecycles and interrupts service threads that sleep inside
 * getResponse methods. running holds one controller per service class. clocked holds the
 * interrupted threads, whose stderr output the stream set up in the constructor drops. A test
 * builds one Flow first, which clears the order draft, and calls stop() last, which destroys the
 * services, ends the clocked threads and restores stderr.
 */
package com.welsavio.dzzc;

import static com.welsavio.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.Marker;
import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.map.MapHelper;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.dzzc.surface.AddressActivity;
import com.welsavio.dzzc.surface.BookingActivity;
import com.welsavio.dzzc.surface.MainActivity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The order tests' run of the app. Robolectric only records startService/stopService, so the app's
 * services are run here as Android would: a started intent creates (or restarts) the service,
 * stopService and stopSelf destroy it. Their polling threads count one-second sleeps; each wait step
 * cuts those sleeps short (a fast clock for them; their interrupted-sleep traces are kept quiet).
 */
final class Flow {

    /**
     * Keyed by component class name: a second start of the same service reaches the running
     * instance instead of creating another.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * A concurrent set, because the stderr filter reads it on the clocked threads while the test
     * thread adds to it.
     */
    private final Set<Thread> clocked = ConcurrentHashMap.newKeySet();
    /**
     * The real stderr, used both to pass other threads' output through and to be restored by
     * stop().
     */
    private final PrintStream err = System.err;

    Flow() {
        // Bytes written by a clocked thread are dropped; bytes from any other thread go to the
        // real stderr unchanged.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                if (!clocked.contains(Thread.currentThread())) {
                    err.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                if (!clocked.contains(Thread.currentThread())) {
                    err.write(b, off, len);
                }
            }
        }, true));
        try { // a fresh start of the app process: no order draft yet
            Field draft = OrderCreateUtil.class.getDeclaredField("instance");
            draft.setAccessible(true);
            draft.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test at once, instead of letting it run on
            // with a draft left by an earlier test.
            throw new AssertionError(e);
        }
    }

    /** Waits (main looper and services running) until the condition holds. */
    void until(String what, BooleanSupplier condition) {
        // tick() always returns true, so it runs before the condition on every poll, and services
        // and threads move forward while the test waits.
        TestSupport.waitFor(what, () -> tick() && condition.getAsBoolean());
    }

    /** The next screen the activity starts. */
    Intent next(Activity from) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // Each poll consumes the next recorded start, so this returns the first screen started
        // since the last read of that activity.
        until("a screen started by " + from.getClass().getSimpleName(), () -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // Fails when the intent names another screen, so a flow step cannot quietly open the wrong
        // activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the main screen's address bubble and the cars nearby (the map has settled). */
    void located(MainActivity main) {
        ViewGroup map = main.findViewById(R.id.main_bmap_view);
        // With no login no cars are awaited, only the address bubble; while no location address
        // exists the wait looks for "?" in the bubble instead of a place name.
        until("own address and cars nearby", () -> (markers(map, false).size() > 0 || !Preferences.getInstance().isBind()) && texts(bubble(map))
                .contains(OrderCreateUtil.getInstance().getLocationAddress() == null ? "?" : OrderCreateUtil.getInstance().getLocationAddress().getName()));
        // The settled map gets three more seconds of idle time before the caller goes on.
        TestSupport.idle(3000);
    }

    /** Direct button, then the address screen: its places nearby, then searches the keyword and picks the first place; the booking screen. */
    BookingActivity directBooking(MainActivity main, String keyword) {
        main.findViewById(R.id.bottom_bar_direct_btn).performClick();
        AddressActivity address = open(AddressActivity.class, next(main));
        // Only once the nearby list has entries does pick() type the keyword and wait for the
        // results.
        until("the places nearby", () -> ((ListView) address.findViewById(R.id.suggest_list_view)).getCount() > 0);
        pick(address, keyword);
        BookingActivity booking = open(BookingActivity.class, next(address));
        until("the price", () -> texts(booking.findViewById(R.id.booking_txt_price)).contains("元"));
        return booking;
    }

    /** Types the keyword into the address screen and taps the first place found. */
    void pick(AddressActivity address, String keyword) {
        ((EditText) address.findViewById(R.id.input_search_box)).setText(keyword);
        ListView places = address.findViewById(R.id.suggest_list_view);
        // The list must be visible, non-empty and show the keyword, so a list still holding the
        // nearby places is not the one clicked.
        until("places for " + keyword, () -> places.getVisibility() == View.VISIBLE && places.getCount() > 0
                && texts(places).contains(keyword));
        shadowOf(places).performItemClick(0);
    }

    /** The shown info window of the map (its last child) or the map when none. */
    static View bubble(ViewGroup map) {
        View last = map.getChildAt(map.getChildCount() - 1);
        // A last child tagged with a Marker, or a map with a single child, means no info window is
        // shown, and the map itself is returned; any other last child is the window.
        return last.getTag() instanceof Marker || map.getChildCount() == 1 ? map : last;
    }

    /** The markers on the map: the own-position markers, or the others (cars). */
    static List<Marker> markers(ViewGroup map, boolean position) {
        List<Marker> found = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) {
                Marker marker = (Marker) map.getChildAt(i).getTag();
                // A marker without extra info counts as not own, so it goes into the car list.
                boolean own = marker.getExtraInfo() != null
                        && marker.getExtraInfo().getInt(MapHelper.markerTypeTag) == MapHelper.locationMarkerType;
                if (own == position) {
                    found.add(marker);
                }
            }
        }
        return found;
    }

    static String title(Activity screen) {
        return texts(screen.findViewById(R.id.common_title_bar));
    }

    /** One step: follow the app's service starts and stops, then advance the service threads by a "second". */
    boolean tick() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stops are drained before starts, so a service stopped and started again before one step
        // is destroyed first and then rebuilt with a fresh onCreate.
        for (Intent stopped; (stopped = app.getNextStoppedService()) != null;) {
            destroy(stopped.getComponent().getClassName());
        }
        for (Intent started; (started = app.getNextStartedService()) != null;) {
            ServiceController<? extends Service> service = running.get(started.getComponent().getClassName());
            if (service == null) {
                // Only the first start of a class name builds and creates the service; later
                // starts reuse that controller.
                service = Robolectric.buildService(serviceClass(started), started).create();
                running.put(started.getComponent().getClassName(), service);
            }
            // Every start hands its intent to onStartCommand with flags 0 and start id 1.
            service.withIntent(started).startCommand(0, 1);
        }
        // The keys are copied because destroy() removes entries while the loop runs.
        for (String name : running.keySet().toArray(new String[0])) {
            // Services that called stopSelf are destroyed here, after their start command has run.
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                destroy(name);
            }
        }
        // Any live thread whose stack shows a getResponse method of a class in the app's service
        // package is interrupted, cutting its current sleep short. It joins clocked so its
        // interrupted-sleep trace stays off stderr. The same thread can be interrupted again on
        // later ticks.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.welsavio.dzzc.service.") && frame.getMethodName().startsWith("getResponse")) {
                    clocked.add(thread.getKey());
                    thread.getKey().interrupt();
                    // One matching frame is enough; the break keeps each thread to one interrupt
                    // per step.
                    break;
                }
            }
        }
        return true;
    }

    /** End of a test: stops the services still running and gives stderr back. */
    void stop() {
        for (String name : running.keySet().toArray(new String[0])) {
            destroy(name);
        }
        for (Thread thread : clocked) {
            // A last interrupt wakes each clocked thread. The join waits up to two seconds per
            // thread before the next one, and a thread still running after that is left as it is.
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // stderr is restored only after the joins, so the last traces of those threads stay
        // filtered.
        System.setErr(err);
    }

    private void destroy(String name) {
        ServiceController<? extends Service> service = running.remove(name);
        if (service != null) {
            service.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // The unchecked cast holds only while the intent names a Service subclass; an unknown
            // class name fails the test.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
