package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Request the value of an Attribute.
 */
final class AttributeFetcher extends KeyedValue<Object> {

    final String attributeName;

    /**
     * @param key The key.
     */
    AttributeFetcher(String key) {
        attributeName = key;
    }

    @Override
    public Object fetch() {
        final AtomicReference<Object> box = new AtomicReference<Object>(null);
        TaskExecutor.runBlocking(new AttributeFetchTask(this, box));
        return box.get();
    }
}
