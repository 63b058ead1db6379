/*
 * refresh adds keys to a set of announced ones and asks the manager to notify listeners only when
 * at least one key is new. start and reset empty the set, so everything can be announced again.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

// Tells the state listeners when a test is run for the first time, once per test and variant.
class Notifier {
    final ExperimentManager manager;
    private final Set<Object> announced = new HashSet<Object>();

    Notifier(ExperimentManager manager) {
        this.manager = manager;
    }

    static String keyFor(ApptimizeTestInfo testInfo, boolean withVariant) {
        return withVariant ? testInfo.getTestName() + "/" + testInfo.getEnrolledVariantName() : testInfo.getTestName();
    }

    void start() {
        reset();
    }

    void refresh(Set keys) {
        boolean changed;
        synchronized (this) {
            changed = announced.addAll(keys);
        }
        // The manager is called after the lock is released, so the notifier's lock is not held
        // during that call.
        if (changed) {
            manager.notifyListenersAsync();
        }
    }

    synchronized void reset() {
        announced.clear();
    }
}
