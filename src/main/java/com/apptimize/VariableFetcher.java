/*
 * Fetches an ApptimizeVar by passing a VariableFetchTask, built with this fetcher and an empty
 * AtomicReference, to TaskExecutor.runBlocking, then returns the reference's content, which is
 * null if the task never sets it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Request a variable.
 */
final class VariableFetcher extends KeyedValue<ApptimizeVar> {

    final ApptimizeVar apptimizeVar;

    /**
     * @param variable The variable.
     */
    VariableFetcher(ApptimizeVar variable) {
        this.apptimizeVar = variable;
    }

    @Override
    public ApptimizeVar fetch() {
        final AtomicReference<ApptimizeVar> box = new AtomicReference<ApptimizeVar>();
        TaskExecutor.runBlocking(new VariableFetchTask(this, box));
        return box.get();
    }
}
