package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

/**
 * A settings store kept in the push settings database.
 */
public interface a
{

    // Create or upgrade hook.
    void a(SQLiteDatabase sqlitedatabase);

    // Loads the settings.
    void b(SQLiteDatabase sqlitedatabase);

    // Saves all settings.
    void c(SQLiteDatabase sqlitedatabase);
}
