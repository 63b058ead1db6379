/*
 * Reports a checksum mismatch held by a ChecksumMismatchTask. It logs a warning built from the
 * task's name, the current process name and both checksums. It then records an error with
 * ErrorCode.PRIMARY and a ChecksumMismatchData built from this logger and the same process name.
 */
package com.apptimize;

class ChecksumMismatchLogger extends BaseTask {
    private static final String MESSAGE_FORMAT;
    final ChecksumMismatchTask checksumMismatchTask;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR-decode the string with a five-value repeating key
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '`' : 'Q' : 'q' : '0' : '\u0015'));
            i++;
        }
        MESSAGE_FORMAT = new String(chars).intern();
    }

    ChecksumMismatchLogger(ChecksumMismatchTask checksumMismatchTask) {
        this.checksumMismatchTask = checksumMismatchTask;
    }

    @Override
    public void run() {
        // The process name is looked up once and reused for both the log line and the recorded
        // data, so the two agree.
        String processName = DeviceInfoUtils.getCurrentProcessName(this.checksumMismatchTask.serviceEventSender.context);
        // Format arguments go in this order: name, process, message checksum, own checksum. The
        // checksums are boxed as Long for String.format.
        Logger.warning(ServiceEventSender.tag, String.format(MESSAGE_FORMAT, new Object[]{this.checksumMismatchTask.name, processName, Long.valueOf(this.checksumMismatchTask.msgChecksum), Long.valueOf(this.checksumMismatchTask.myChecksum)}));
        this.checksumMismatchTask.serviceEventSender.recorder.recordWithData(ErrorCode.PRIMARY, new ChecksumMismatchData(this, processName));
    }
}
