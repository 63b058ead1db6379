package com.apptimize;

class ResetAndRefreshTask extends BaseTask {
    final EventStream sessionHost;

    ResetAndRefreshTask(EventStream sessionHost) {
        this.sessionHost = sessionHost;
    }

    @Override
    public void run() {
        EventStream.prepare(this.sessionHost);
        EventStream.refresh(this.sessionHost);
    }
}
