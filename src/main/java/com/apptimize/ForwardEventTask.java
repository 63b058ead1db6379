package com.apptimize;

import android.os.Message;

class ForwardEventTask extends BaseTask {
    final ServiceEventSender serviceEventSender;
    final Message msg;

    ForwardEventTask(ServiceEventSender serviceEventSender, Message msg) {
        this.serviceEventSender = serviceEventSender;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.serviceEventSender.sendWithRetry(this.msg);
    }
}
