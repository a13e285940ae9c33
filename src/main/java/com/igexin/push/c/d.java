/*
 * Subclasses put their database work in a(), which runs on the settings thread one task at a time
 * and reads the database from c.
 */
package com.igexin.push.c;

import android.database.sqlite.SQLiteDatabase;

/**
 * A task for the shared executor com.igexin.a.a.b.d, which sets c to the settings database
 * before a() runs.
 */
public abstract class d
{

    public SQLiteDatabase c;

    public abstract void a();
}
