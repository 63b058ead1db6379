/*
 * Fills the box with the manager's user value for the owner's attribute.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeFetchTask extends BaseTask {
    final AttributeFetcher owner;
    final AtomicReference<Object> box;

    AttributeFetchTask(AttributeFetcher owner, AtomicReference<Object> box) {
        this.owner = owner;
        this.box = box;
    }

    @Override
    public void run() {
        // Read once so the check and the call see one manager; with none, the box keeps its old
        // value.
        ApptimizeManager manager = Apptimize.manager;
        if (manager != null) {
            box.set(manager.getUserValue(owner.attributeName));
        }
    }
}
