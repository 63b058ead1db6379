/*
 * Chooses where a task runs: on the main looper, on one shared serial thread, or in a shared
 * cached pool. All pool threads are daemons named after the enum, so they never keep the process
 * alive.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public enum EventPriority {
    MAIN_LOOP,
    SERIAL,
    BACKGROUND;

    private static final ThreadFactory daemonThreads = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, EventPriority.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Backs BACKGROUND; it starts threads on demand and reuses idle ones.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool(daemonThreads);
    // Several threads, so that a slow network task does not hold back the other timed tasks.
    static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4, daemonThreads);
    /**
     * One thread, so SERIAL tasks run one at a time in the order they were submitted.
     */
    private static final ExecutorService serial = Executors.newSingleThreadExecutor(daemonThreads);

    /**
     * Returns at once; the task runs later on the thread its priority picks.
     */
    public void submit(Runnable task) {
        if (this == MAIN_LOOP) {
            // Each call makes a new Handler on the main looper, so the task runs on the UI thread.
            new Handler(Looper.getMainLooper()).post(task);
        } else if (this == SERIAL) {
            serial.submit(task);
        } else {
            executor.submit(task);
        }
    }
}
