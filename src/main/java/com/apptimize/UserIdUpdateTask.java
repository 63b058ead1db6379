package com.apptimize;

class UserIdUpdateTask extends BaseTask {
    private static final String USER_ID_KEY;
    final String userId;
    final EventStream sessionHost;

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

    UserIdUpdateTask(EventStream sessionHost, String userId) {
        this.sessionHost = sessionHost;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (this.sessionHost.variantManager.identityProvider.getState().isEnabled()) {
            EventStream.prepare(this.sessionHost);
            EventStream.applyUserId(this.sessionHost, this.userId);
            if (JobState.controlFlag == 0) {
                return;
            }
        }
        this.sessionHost.variantManager.pendingUserIds.put(USER_ID_KEY, this.userId);
    }
}
