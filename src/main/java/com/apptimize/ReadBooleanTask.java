/*
 * Reads one boolean from the store's preferences for the given context and publishes it through
 * the shared AtomicReference, so a thread that waits for the task can take the value afterwards;
 * the default is used when the key is absent.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanTask extends BaseTask {
    final PreferenceStore store;
    final AtomicReference<Boolean> result;
    final Context context;
    final String key;
    final boolean defaultValue;

    ReadBooleanTask(PreferenceStore store, AtomicReference<Boolean> result, Context context, String key, boolean defaultValue) {
        this.store = store;
        this.result = result;
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public void run() {
        result.set(store.getPrefs(context).getBoolean(key, defaultValue));
    }
}
