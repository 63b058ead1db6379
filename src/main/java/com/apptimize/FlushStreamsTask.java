/*
 * Flushes the DebugLog's primary writer and then its secondary writer. Each flush holds that
 * writer's own monitor, so it cannot overlap other code synchronized on the same writer.
 * Afterwards it clears the DebugLog's flushScheduled flag.
 */
package com.apptimize;

class FlushStreamsTask extends BaseTask {
    /**
     * There are two messages: index 1 is logged when the primary writer fails and index 0 when the
     * secondary writer fails.
     */
    private static final String[] ERROR_MESSAGES;
    final DebugLog debugLog;

    static {
        String[] sources = {"", ""};
        String[] decoded = new String[2];
        for (int n = 0; n < sources.length; n++) {
            char[] chars = sources[n].toCharArray();
            int i = 0;
            // XOR-decode each string with a five-value repeating key
            while (i < chars.length) {
                chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '`' : '@' : 'z' : '(' : 'E'));
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        ERROR_MESSAGES = decoded;
    }

    FlushStreamsTask(DebugLog debugLog) {
        this.debugLog = debugLog;
    }

    @Override
    public void run() {
        // A null writer is skipped without logging.
        if (this.debugLog.primaryWriter != null) {
            synchronized (this.debugLog.primaryWriter) {
                // A failing flush is only logged, so it does not stop the other writer from being
                // flushed or the flag from being reset.
                try {
                    this.debugLog.primaryWriter.flush();
                } catch (Exception e) {
                    Logger.errorAlways(DebugLog.TAG, ERROR_MESSAGES[1], e);
                }
            }
        }
        if (this.debugLog.secondaryWriter != null) {
            synchronized (this.debugLog.secondaryWriter) {
                try {
                    this.debugLog.secondaryWriter.flush();
                } catch (Exception e2) {
                    Logger.errorAlways(DebugLog.TAG, ERROR_MESSAGES[0], e2);
                }
            }
        }
        // The reset comes after both flush attempts, even when either of them threw.
        this.debugLog.flushScheduled = false;
    }
}
