package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Request the value of a flag option.
 */
final class OptionFlagFetcher extends KeyedValue<Boolean> {

    final String name;
    final ApptimizeOptions options;

    /**
     * @param name The flag option name.
     * @param options The options.
     */
    OptionFlagFetcher(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean fetch() {
        final AtomicBoolean box = new AtomicBoolean(false);
        final BooleanFetchTask task = new BooleanFetchTask(this, box); 

        TaskExecutor.runBlocking(task);

        return box.get();
    }
}
