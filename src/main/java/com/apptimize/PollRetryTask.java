package com.apptimize;

class PollRetryTask extends BaseTask {
    private static final String LOG_MESSAGE;
    final ConfigSyncManager configSyncManager;
    final SdkEnvironment environment;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR-decode the string with a five-value repeating key
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 27 : '*' : '\u0015' : '\u0002'));
            i++;
        }
        LOG_MESSAGE = new String(chars).intern();
    }

    PollRetryTask(ConfigSyncManager configSyncManager, SdkEnvironment environment) {
        this.configSyncManager = configSyncManager;
        this.environment = environment;
    }

    @Override
    public void run() {
        int flag = Flags.controlFlag;
        if (!this.environment.isEnabled()) {
            return;
        }
        boolean success = false;
        int i = 0;
        while (i < 2) {
            success = this.configSyncManager.poll();
            if (success) {
                if (flag == 0) {
                    break;
                }
            }
            i++;
            if (flag != 0) {
                break;
            }
        }
        if (!success) {
            Logger.warning(ConfigSyncManager.TAG, LOG_MESSAGE);
            this.configSyncManager.handlePollFailure();
        }
        this.configSyncManager.scheduleNextPoll();
    }
}
