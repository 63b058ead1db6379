/*
 * A task whose run asks the stored ApptimizeClient to refresh its configuration.
 */
package com.apptimize;

class ConfigRefreshTask extends BaseTask {
    final ApptimizeClient client;

    ConfigRefreshTask(final ApptimizeClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.refreshConfig();
    }
}
