/*
 * Passes a StringFetchTask and an empty AtomicReference to TaskExecutor.runBlocking and returns
 * what the task put there, or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Request a String value.
 */
final class StringFetcher extends KeyedValue<String> {

    @Override
    public String fetch() {
        final AtomicReference<String> box = new AtomicReference<String>(null);
        TaskExecutor.runBlocking(new StringFetchTask(this, box));
        return box.get();
    }
}
