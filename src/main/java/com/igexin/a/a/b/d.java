/*
 * Lazily created singleton that queues settings tasks on one daemon thread. a(SQLiteDatabase) sets
 * the current database, and a(task, ...) copies it into the task's c field at submission and
 * queues task.a(). Tasks therefore run one at a time in submission order. A database set after a
 * task is queued never reaches that task.
 */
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

    private static d instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "push-settings");
            // Daemon, so tasks still waiting in the queue do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private SQLiteDatabase database;

    public static d c()
    {
        if (instance == null)
        {
            instance = new d();
        }
        return instance;
    }

    /**
     * The database that the tasks given from now on work on.
     */
    public void a(SQLiteDatabase sqlitedatabase)
    {
        database = sqlitedatabase;
    }

    public void a(final com.igexin.push.c.d task, boolean flag, boolean flag1)
    {
        // The database is taken now, not when the task later runs, so a() sees the database that
        // was current at submission.
        task.c = database;
        executor.execute(new Runnable() {
            @Override
            public void run()
            {
                task.a();
            }
        });
    }
}
