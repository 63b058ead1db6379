/*
 * log() does nothing unless sink is set. Otherwise it writes the line to each writer that is
 * present and, under the log's own lock, queues at most one FlushStreamsTask while flushScheduled
 * is true.
 */
package com.apptimize;

import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

class DebugLog {
    static final String TAG = DebugLog.class.getSimpleName();

    // Debug hooks, set only by debugging tools.
    static DebugLog sink;
    static TaskTracer tracer;
    static TaskTracer taskTracker;

    Writer primaryWriter;
    Writer secondaryWriter;
    boolean flushScheduled;

    /**
     * Ignores its argument and returns a fresh random UUID, so two calls for the same object give
     * different keys.
     */
    static String keyFor(Object object) {
        return UUID.randomUUID().toString();
    }

    static void log(String message) {
        // Read once into a local, so a concurrent change of sink cannot split one message across
        // two logs.
        DebugLog log = sink;
        if (log == null) {
            return;
        }
        log.write(log.primaryWriter, message);
        log.write(log.secondaryWriter, message);
        synchronized (log) {
            // Set under the log's lock, so concurrent messages queue a single flush; nothing here
            // clears it.
            if (!log.flushScheduled) {
                log.flushScheduled = true;
                EventPriority.BACKGROUND.submit(new FlushStreamsTask(log));
            }
        }
    }

    private void write(Writer writer, String message) {
        if (writer == null) {
            return;
        }
        synchronized (writer) {
            try {
                writer.write(message + "\n");
            } catch (IOException e) {
                // A failed write is reported and dropped; the other writer and the flush still go
                // ahead.
                Logger.errorAlways(TAG, "Debug log write failed", e);
            }
        }
    }
}
