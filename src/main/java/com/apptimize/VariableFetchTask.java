/*
 * Registers the owner's ApptimizeVar with VariableRegistry when run and puts the result in the
 * shared AtomicReference. The code that holds the same box can then read the registered variable
 * once run has finished.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VariableFetchTask extends BaseTask {
    final VariableFetcher owner;
    final AtomicReference<ApptimizeVar> box;

    VariableFetchTask(VariableFetcher owner, AtomicReference<ApptimizeVar> box) {
        this.owner = owner;
        this.box = box;
    }

    @Override
    public void run() {
        box.set(VariableRegistry.registerVar(owner.apptimizeVar));
    }
}
