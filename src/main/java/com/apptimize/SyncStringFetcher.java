package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SyncStringFetcher extends KeyedValue<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> reference = new AtomicReference<>(null);
        // The task stores its result in the reference before this returns.
        TaskExecutor.runBlocking(new StringFetchTask(this, reference));
        return reference.get();
    }
}
