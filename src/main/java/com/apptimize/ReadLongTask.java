/*
 * Reads one long from the store's preferences for the context into the shared AtomicReference for
 * another thread to collect; a key stored with another type makes getLong throw
 * ClassCastException.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ReadLongTask extends BaseTask {
    final PreferenceStore store;
    final AtomicReference<Long> result;
    final Context context;
    final String key;
    final long defaultValue;

    ReadLongTask(PreferenceStore store, AtomicReference<Long> result, Context context, String key, long defaultValue) {
        this.store = store;
        this.result = result;
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public void run() {
        result.set(store.getPrefs(context).getLong(key, defaultValue));
    }
}
