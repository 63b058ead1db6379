package com.apptimize;

class ResetAndRefreshTask extends BaseTask {
    final SessionHost sessionHost;

    ResetAndRefreshTask(SessionHost sessionHost) {
        this.sessionHost = sessionHost;
    }

    @Override
    public void run() {
        SessionHost.prepare(this.sessionHost);
        SessionHost.refresh(this.sessionHost);
    }
}
