package com.apptimize;

import android.os.Message;

class ForwardFlushTask extends BaseTask {
    final ServiceEventSender serviceEventSender;
    final Message msg;

    ForwardFlushTask(ServiceEventSender serviceEventSender, Message msg) {
        this.serviceEventSender = serviceEventSender;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.serviceEventSender.sendWithRetry(this.msg);
    }
}
