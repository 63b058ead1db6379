package com.apptimize;

class ResetAndRefreshTask extends Counter {
    final SessionHost sessionHost;

    ResetAndRefreshTask(SessionHost sessionHost1) {
        this.sessionHost = sessionHost1;
    }

    @Override
    public void run() {
        SessionHost.prepare(this.sessionHost);
        SessionHost.refresh(this.sessionHost);
    }
}
