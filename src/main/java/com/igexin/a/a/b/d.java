package com.igexin.a.a.b;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared executor: owns the writable settings database and runs the tasks one after another,
 * in the order they were given, on its own thread.
 */
public class d
{

    private static d a_4;

    private final ExecutorService a_5 = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "push-settings");
            thread.setDaemon(true);
            return thread;
        }
    });

    private SQLiteDatabase b_5;

    public static d c()
    {
        if (a_4 == null)
        {
            a_4 = new d();
        }
        return a_4;
    }

    /**
     * The database that the tasks given from now on work on.
     */
    public void a(SQLiteDatabase sqlitedatabase)
    {
        b_5 = sqlitedatabase;
    }

    public void a(final com.igexin.push.c.d task, boolean flag, boolean flag1)
    {
        task.c = b_5;
        a_5.execute(new Runnable() {
            @Override
            public void run()
            {
                task.a();
            }
        });
    }
}
