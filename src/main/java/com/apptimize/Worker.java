/*
 * Wraps a single-thread executor and records its thread when the factory creates it. Tasks
 * therefore run one at a time in the order submitted, and isOnThread can tell whether the caller
 * is that thread. assertOnThread only logs a warning and never throws.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// The SDK's worker thread: one thread that runs the SDK's own work in order.
public class Worker {
    private static final String TAG = Worker.class.getSimpleName();
    private volatile Thread thread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            // The thread is a daemon, so it never keeps the JVM from exiting.
            t.setDaemon(true);
            // The thread is stored only when the factory creates it. Before the first execute,
            // thread is null and isOnThread is false for every caller.
            thread = t;
            return t;
        }
    });

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public boolean isOnThread() {
        return Thread.currentThread() == thread;
    }

    public boolean isEnabled() {
        return isOnThread();
    }

    public void assertOnThread() {
        if (!isOnThread()) {
            Logger.warning(TAG, "Not on the worker thread: " + Thread.currentThread().getName());
        }
    }

    public ScheduledTask newTask(BaseTask task) {
        // Only wraps the task; nothing is submitted to the executor here.
        return new ScheduledTask(task);
    }
}
