package com.apptimize;

import android.os.Message;

class ForwardMessageTaskC extends BaseTask {
    final ServiceEventSender serviceEventSender;
    final Message msg;

    ForwardMessageTaskC(ServiceEventSender serviceEventSender, Message msg) {
        this.serviceEventSender = serviceEventSender;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.serviceEventSender.sendWithRetry(this.msg);
    }
}
