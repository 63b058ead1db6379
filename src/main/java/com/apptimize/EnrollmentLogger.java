/*
 * Enrollment records join the end of the pending queue. An upload copies the queue with
 * getPendingEnrollments, and onSent later drops that many records from the front. Events skip the
 * queue and go straight to the EventStream. Every record is stamped with the customer id, time and
 * kind when it is made. After stop() nothing new is queued or streamed. All state changes run
 * under the logger's lock.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// ExperimentManager's log of enrollments and events: enrollments wait here until an upload takes them.
class EnrollmentLogger {
    /**
     * Oldest first, and records are only ever added at the end, which onSent relies on.
     */
    private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();
    private final EventStream stream;
    private String customerUserId;
    /**
     * Nothing here clears this once stop() sets it, so from then on records and events are
     * dropped.
     */
    private boolean stopped;

    EnrollmentLogger(String customerUserId, EventStream stream) {
        this.customerUserId = customerUserId;
        this.stream = stream;
    }

    synchronized void logEnrollments(Set<Long> enrolledIds, List<EnrollmentInfo> enrollments) {
        // -1 is the version written when the caller supplies none.
        logEnrollmentsForVersion(-1, enrolledIds, enrollments);
    }

    synchronized void logEnrollmentsForVersion(int version, Set<Long> enrolledIds, List<EnrollmentInfo> enrollments) {
        List<Map<String, Object>> tests = new ArrayList<Map<String, Object>>();
        for (EnrollmentInfo info : enrollments) {
            tests.add(toMap(info));
        }
        Map<String, Object> record = newRecord("enrollments");
        record.put("version", version);
        // Copied into a list when logged, so later changes to the caller's set leave the record
        // unchanged.
        record.put("enrolledIds", new ArrayList<Long>(enrolledIds));
        record.put("tests", tests);
        add(record);
    }

    synchronized void logEnrollment(EnrollmentInfo info) {
        Map<String, Object> record = newRecord("enrollment");
        // The test's id, revision and phase sit at the top level, beside kind, time and
        // customerUserId.
        record.putAll(toMap(info));
        add(record);
    }

    // Events go out on the event stream.
    synchronized void logEvent(String name, EventData type, Map<String, Object> data) {
        if (!stopped) {
            // The caller's data is copied into a new map, so later changes to it do not reach the
            // event.
            stream.add(EventJsonPayload.createBuilder().setKey(name).setEventType(type)
                    .setParams(new HashMap<String, Object>(data)));
        }
    }

    synchronized void logEventData(String name, Map<String, Object> data) {
        logEvent(name, EventData.DIAGNOSTIC, data);
    }

    synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    synchronized List<Map<String, Object>> getPendingEnrollments() {
        // A copy, so an upload can read it while new records keep arriving.
        return new ArrayList<Map<String, Object>>(pending);
    }

    // The upload took the first records of the queue.
    synchronized void onSent(List sent, HttpURLConnection connection) {
        // Removes as many records from the front as were sent, capped at the queue's size.
        // Example: 5 pending and 3 sent leave records 4 and 5, and records logged after the copy
        // stay too.
        pending.subList(0, Math.min(sent.size(), pending.size())).clear();
        connection.disconnect();
    }

    // The visual-change items shown; nothing reads them.
    void enqueue(List<Version> items) {
    }

    void dequeue(List<Version> items) {
    }

    synchronized void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
        // Records already made keep the id they were stamped with; only later records and the
        // stream see the new id.
        stream.setUserId(customerUserId);
    }

    synchronized void stop() {
        stopped = true;
    }

    private Map<String, Object> newRecord(String kind) {
        Map<String, Object> record = new HashMap<String, Object>();
        record.put("kind", kind);
        // Wall-clock milliseconds at the moment the record is made.
        record.put("time", System.currentTimeMillis());
        record.put("customerUserId", customerUserId);
        return record;
    }

    private void add(Map<String, Object> record) {
        if (!stopped) {
            pending.add(record);
        }
    }

    private static Map<String, Object> toMap(EnrollmentInfo info) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", info.id);
        map.put("revision", info.revision);
        map.put("phase", info.phase);
        return map;
    }
}
