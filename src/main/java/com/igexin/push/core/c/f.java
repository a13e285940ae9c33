/*
 * Lazily created singleton for the runtime table. a(db) creates the table if needed and loads id 1
 * into g.P at once on the caller's database. b and f queue replace statements on the shared
 * settings executor instead. Those writes land later, in call order, on the database the executor
 * held when each was queued.
 */
package com.igexin.push.core.c;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.core.g;

/**
 * Push core values kept beside the settings, in the table "runtime" of the same database:
 * id 1 the SDK version (g.P), id 2 a long value.
 */
public class f
{

    private static f instance;

    public static f a()
    {
        if (instance == null)
        {
            instance = new f();
        }
        return instance;
    }

    /**
     * Reads the recorded SDK version into g.P, null when none is recorded.
     */
    public void a(SQLiteDatabase sqlitedatabase)
    {
        // The table is created here so the select below also works on a database that has no
        // runtime table yet.
        sqlitedatabase.execSQL("create table if not exists runtime (id INTEGER PRIMARY KEY, value TEXT)");
        Cursor cursor = sqlitedatabase.rawQuery("select value from runtime where id = ?", new String[] { "1" });
        // id is the primary key, so at most one row can match.
        g.P = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
    }

    /**
     * Records the SDK version, so that g.P holds it now and after the next start.
     */
    public void b(String version)
    {
        // g.P changes immediately, before the queued write has run.
        g.P = version;
        a(1, version);
    }

    public void f(long value)
    {
        a(2, String.valueOf(value));
    }

    private void a(final int id, final String value)
    {
        com.igexin.a.a.b.d.c().a(new com.igexin.push.c.d() {
            @Override
            public void a()
            {
                // replace into inserts or overwrites the row with this id, so repeated calls keep
                // one row per id.
                c.execSQL("replace into runtime (id, value) values (?, ?)", new Object[] { id, value });
            }
        }, false, true);
    }
}
