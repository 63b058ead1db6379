/*
 * update() keeps the two maps in step with the state's enrolled ids. It drops tests that have left
 * and stamps the first-seen time of new ones, while existing times are kept. recordParticipation
 * stores the last phase seen for each test.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// When each test was entered, and the phase in which the user last ran it.
class EnrollmentTracker {
    private final Map<Long, Long> enrollmentTimes = new HashMap<Long, Long>();
    private final Map<Long, Integer> participationPhases = new HashMap<Long, Integer>();

    synchronized void update(ExperimentState state) {
        // A null state leaves both maps unchanged.
        if (state == null) {
            return;
        }
        Set<Long> enrolled = state.getEnrolledIds();
        // retainAll on a key set removes those entries from the map itself.
        enrollmentTimes.keySet().retainAll(enrolled);
        participationPhases.keySet().retainAll(enrolled);
        long now = System.currentTimeMillis();
        for (Long id : enrolled) {
            if (!enrollmentTimes.containsKey(id)) {
                // Tests that appear in the same update share one timestamp, and a test that leaves
                // and rejoins gets a fresh one.
                enrollmentTimes.put(id, now);
            }
        }
    }

    // @return true when this is the user's first run of the test in this phase
    synchronized boolean recordParticipation(Long id, int phase) {
        Integer last = participationPhases.put(id, phase);
        // The null check comes before last is unboxed. Example: phases 2, 2, 3 give true, false,
        // true.
        return last == null || last != phase;
    }

    synchronized Map<Long, Long> getEnrollmentTimes() {
        return new HashMap<Long, Long>(enrollmentTimes);
    }

    synchronized boolean getParticipation(Long id) {
        // True once participation has been recorded for the test, until an update drops that test.
        return participationPhases.containsKey(id);
    }
}
