// Stand-in for the push SDK's task scheduler: runs database tasks (com.igexin.push.b.d) against the
// push database that PushManager.initialize opens. Queued tasks run one after another, in the
// order they were queued, on a single worker thread.
package com.igexin.a.a.b;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class d {
    private static d instance;

    private final ExecutorService executor;
    private volatile Thread worker;
    private volatile SQLiteDatabase database;

    private d() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "push-scheduler");
                thread.setDaemon(true);
                worker = thread;
                return thread;
            }
        });
    }

    public static synchronized d c() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** Sets the database the tasks run against (PushManager.initialize). */
    public void a(SQLiteDatabase database) {
        this.database = database;
    }

    /** The database the tasks run against, null before PushManager.initialize. */
    public SQLiteDatabase b() {
        return database;
    }

    /**
     * Runs a task against the push database.
     *
     * @param wait     the call returns only once the task has run
     * @param queued   the task runs on the worker thread after the tasks queued before it;
     *                 otherwise it runs at once on the caller's thread
     * @return false when there is no database yet and the task was dropped
     */
    public boolean a(final com.igexin.push.b.d task, boolean wait, boolean queued) {
        if (database == null) {
            return false;
        }
        if (!queued || Thread.currentThread() == worker) {
            run(task);
            return true;
        }
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    d.this.run(task);
                } catch (RuntimeException ex) {
                    Log.e("push", "task " + task.getClass().getName() + " failed", ex);
                    throw ex;
                }
            }
        });
        if (wait) {
            try {
                future.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            } catch (ExecutionException ex) {
                throw new RuntimeException(ex.getCause());
            }
        }
        return true;
    }

    private void run(com.igexin.push.b.d task) {
        task.c = database;
        task.a();
    }
}
