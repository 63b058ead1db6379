package com.apptimize;

import android.os.Message;

class ForwardMessageTask extends BaseTask {
    final ServiceEventSender serviceEventSender;
    final Message msg;

    ForwardMessageTask(ServiceEventSender serviceEventSender1, Message msg1) {
        this.serviceEventSender = serviceEventSender1;
        this.msg = msg1;
    }

    @Override
    public void run() {
        this.serviceEventSender.sendWithRetry(this.msg);
    }
}
