package com.igexin.push.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.igexin.sdk.PushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSavedByTasksAndByCComeBackFromAFreshLoad() throws Exception {
        PushManager.getInstance().initialize(app);
        fill(1);
        a.a().b(); a.a().e(); a.a().f(); a.a().g(); // ids 1-23; id 16 only through f
        drain();
        Map<String, Object> saved = snapshot();
        // Seed 0 differs from seed 1 in every field, so any value that still matches afterwards
        // must have been reloaded.
        fill(0);
        PushManager.getInstance().initialize(app);
        assertEquals(saved, snapshot());

        fill(2);
        // Queued with the same call and flags as drain's latch task, so a.a().c(c) runs on that
        // executor instead of the test thread.
        com.igexin.a.a.b.d.c().a(new com.igexin.push.c.d() {
            @Override
            public void a() {
                a.a().c(c); // text ids 1-19
            }
        }, false, true);
        drain();
        saved = snapshot();
        fill(0);
        PushManager.getInstance().initialize(app);
        Map<String, Object> loaded = snapshot();
        // These four fields are removed from both maps, so they take no part in this comparison.
        for (String notByC : new String[] { "x", "y", "z", "A" }) {
            saved.remove(notByC);
            loaded.remove(notByC);
        }
        assertEquals(saved, loaded);
    }

    @Test
    public void anotherStoredVersionClearsTheFileListAndRecords2410() throws Exception {
        PushManager.getInstance().initialize(app);
        // A file placed in core.g.ag and listed in k.x lets the test see that the restart deletes
        // it.
        File file = new File(com.igexin.push.core.g.ag, "old.bin");
        assertTrue(file.createNewFile());
        k.x = new com.igexin.push.core.bean.f();
        k.x.b().put("old", new com.igexin.push.core.bean.e("old.bin"));
        a.a().g();
        com.igexin.push.core.c.f.a().b("2.3.0.0");
        drain();
        PushManager.getInstance().initialize(app);
        drain();
        assertNull(k.x);
        assertFalse(file.exists());
        assertEquals("2.4.1.0", com.igexin.push.core.g.P);
        // Next start: row 20 is gone and 2.4.1.0 is stored, so the list in memory is left alone.
        com.igexin.push.core.bean.f kept = new com.igexin.push.core.bean.f();
        k.x = kept;
        PushManager.getInstance().initialize(app);
        assertSame(kept, k.x);
    }

    /** Gives every setting a value that differs between seeds and between neighbouring fields. */
    private static void fill(int seed) throws Exception {
        int n = 0;
        for (Field field : k.class.getFields()) {
            Class<?> type = field.getType();
            // For example, the third field with seed 1 gets v = 31, which becomes 31, 31L, "text
            // 31" or file31.bin under key1. Booleans alternate with n + seed, so seeds 0 and 1
            // always differ.
            int v = ++n * 10 + seed;
            if (type == boolean.class) {
                field.set(null, (n + seed) % 2 == 0);
            } else if (type == Integer.class) {
                field.set(null, v);
            } else if (type == Long.class || type == long.class) {
                field.set(null, (long) v);
            } else if (type == String.class) {
                field.set(null, "text " + v);
            } else {
                com.igexin.push.core.bean.f list = new com.igexin.push.core.bean.f();
                list.b().put("key" + seed, new com.igexin.push.core.bean.e("file" + v + ".bin"));
                field.set(null, list);
            }
        }
    }

    private static Map<String, Object> snapshot() throws Exception {
        Map<String, Object> values = new HashMap<>();
        for (Field field : k.class.getFields()) {
            Object value = field.get(null);
            // Values of type f are stored as what core.a.f.a().b returns for them, so the maps
            // compare that result; other values are stored as read.
            values.put(field.getName(), value instanceof com.igexin.push.core.bean.f
                    ? com.igexin.push.core.a.f.a().b((com.igexin.push.core.bean.f) value) : value);
        }
        return values;
    }

    /** Waits until the shared executor has run every task given so far. */
    private static void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        com.igexin.a.a.b.d.c().a(new com.igexin.push.c.d() {
            @Override
            public void a() {
                done.countDown();
            }
        }, false, true);
        // Fails the test if the latch task has not run within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
