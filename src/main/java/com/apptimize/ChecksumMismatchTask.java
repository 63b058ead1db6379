/*
 * Holds the details of a checksum mismatch: a name, the checksum carried by the message and the
 * task's own checksum. When run, it hands a ChecksumMismatchLogger to TaskExecutor under the
 * ServiceEventSender tag.
 */
package com.apptimize;

class ChecksumMismatchTask extends BaseTask {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final ServiceEventSender serviceEventSender;

    ChecksumMismatchTask(ServiceEventSender serviceEventSender, String name, long msgChecksum, long myChecksum) {
        this.serviceEventSender = serviceEventSender;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ServiceEventSender.tag, new ChecksumMismatchLogger(this));
    }
}
