/*
 * Holds tasks that wait for an activity and tracks which activity is current, so a caller can take
 * the next task only while its activity is still the current one. Every method locks on the
 * instance, so setActivity, clearIfCurrent and dequeueFor all see the same current activity and
 * queue.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class ActivityQueue {
    final ActivityLifecycleHandler handler;
    private final Queue<BaseIdentified> pending;
    private Activity currentActivity;

    ActivityQueue(ActivityLifecycleHandler handler) {
        this.handler = handler;
        this.pending = new LinkedList();
    }

    public synchronized void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public synchronized void clearIfCurrent(Activity activity) {
        // The activity is cleared only when it is the current one, compared by reference, so a
        // late call for an older activity does not drop a newer one.
        if (activity == this.currentActivity) {
            this.currentActivity = null;
        }

    }

    public synchronized void enqueue(BaseIdentified task) {
        this.pending.add(task);
    }

    public synchronized BaseIdentified dequeueFor(Activity activity) {
        BaseIdentified task = null;
        // Returns null and leaves the queue untouched when the given activity is not the current
        // one or nothing is waiting; otherwise removes the oldest task, in FIFO order.
        if (activity == this.currentActivity && !this.pending.isEmpty()) {
            task = this.pending.remove();
        }

        return task;
    }

    public synchronized Activity getActivity() {
        return this.currentActivity;
    }
}
