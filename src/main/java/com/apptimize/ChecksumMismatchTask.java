package com.apptimize;

class ChecksumMismatchTask extends Counter {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final ServiceEventSender serviceEventSender;

    ChecksumMismatchTask(ServiceEventSender serviceEventSender1, String name1, long msgChecksum1, long myChecksum1) {
        this.serviceEventSender = serviceEventSender1;
        this.name = name1;
        this.msgChecksum = msgChecksum1;
        this.myChecksum = myChecksum1;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ServiceEventSender.tag, new ChecksumMismatchLogger(this));
    }
}
