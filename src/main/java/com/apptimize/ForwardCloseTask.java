package com.apptimize;

import android.os.Message;

class ForwardCloseTask extends BaseTask {
    final ServiceEventSender serviceEventSender;
    final Message msg;

    ForwardCloseTask(ServiceEventSender serviceEventSender, Message msg) {
        this.serviceEventSender = serviceEventSender;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.serviceEventSender.sendWithRetry(this.msg);
    }
}
