/*
 * Keeps formatted log lines in one static deque shared by the whole process, and each record call
 * synchronizes on the class.
 */
package com.apptimize;

import java.util.ArrayDeque;

// The most recent log lines, oldest first.
public class LogHistory {
    private static final int MAX_ENTRIES = 100;
    private static final ArrayDeque<String> entries = new ArrayDeque<String>();

    public static synchronized void record(String levelTag, String tag, String msg, Throwable tr) {
        // At the limit, the oldest line is removed before the new one is added, so the deque never
        // grows past MAX_ENTRIES.
        if (entries.size() == MAX_ENTRIES) {
            entries.removeFirst();
        }
        entries.addLast(levelTag + "/" + tag + ": " + msg + (tr != null ? "\n" + Logger.getStackTraceString(tr) : ""));
    }
}
