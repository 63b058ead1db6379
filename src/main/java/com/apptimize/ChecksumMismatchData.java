/*
 * Takes the name and both checksums from the logger's current mismatch task, which must be set,
 * and adds the reporting process's name.
 */
package com.apptimize;

import java.util.HashMap;

// The data of a checksum-mismatch diagnostic event.
class ChecksumMismatchData extends HashMap<String, Object> {
    ChecksumMismatchData(ChecksumMismatchLogger logger, String processName) {
        ChecksumMismatchTask task = logger.checksumMismatchTask;
        put("name", task.name);
        put("process", processName);
        put("receivedChecksum", task.msgChecksum);
        put("localChecksum", task.myChecksum);
    }
}
