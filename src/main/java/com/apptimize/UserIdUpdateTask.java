/*
 * Applies a user ID to the event stream when the environment is enabled. Otherwise it stores the
 * ID in pendingUserIds under a single fixed key.
 */
package com.apptimize;

class UserIdUpdateTask extends BaseTask {
    private static final String USER_ID_KEY;
    final String userId;
    final EventStream eventStream;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR-decode the string with a five-value repeating key
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'y' : 'g' : '@' : 'f' : 'O'));
            i++;
        }
        USER_ID_KEY = new String(chars).intern();
    }

    UserIdUpdateTask(EventStream eventStream, String userId) {
        this.eventStream = eventStream;
        this.userId = userId;
    }

    @Override
    public void run() {
        // Enabled is checked when the task runs, not when it is created.
        if (this.eventStream.environment.isEnabled()) {
            EventStream.prepare(this.eventStream);
            EventStream.applyUserId(this.eventStream, this.userId);
            // With JobState.controlFlag zero, an applied ID returns here. With a nonzero flag,
            // control falls through and the ID is also stored as pending.
            if (JobState.controlFlag == 0) {
                return;
            }
        }
        this.eventStream.pendingUserIds.put(USER_ID_KEY, this.userId);
    }
}
