/*
 * Stand-in for the Getui push SDK: getInstance() and initialize(Context), as the app calls them.
 * initialize starts the push settings store (com.igexin.push.a) where the push core would: it opens
 * the settings database, hands it to the shared executor and loads the settings.
 */
package com.igexin.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PushManager {

    private static PushManager instance;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Only sets up local push settings storage; the Getui SDK's initialize also starts its
        // push service.
        SQLiteDatabase db = context.openOrCreateDatabase("push_settings.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists config (id INTEGER PRIMARY KEY, value TEXT)");
        com.igexin.push.core.g.ag = context.getFilesDir().getPath();
        com.igexin.a.a.b.d.c().a(db);
        com.igexin.push.core.c.f.a().a(db);
        com.igexin.push.a.a settings = com.igexin.push.a.a.a();
        settings.a(db);
        settings.b(db);
    }
}
