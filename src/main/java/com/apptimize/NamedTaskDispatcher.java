/*
 * Wraps every task in a DispatchWithNameTask tied to this dispatcher and submits that wrapper to
 * the given EventPriority.
 */
package com.apptimize;

class NamedTaskDispatcher {
    static final String TAG = NamedTaskDispatcher.class.getSimpleName();

    private final EventPriority priority;

    NamedTaskDispatcher(EventPriority priority) {
        this.priority = priority;
    }

    void dispatch(BaseTask task) {
        priority.submit(new DispatchWithNameTask(this, task));
    }
}
