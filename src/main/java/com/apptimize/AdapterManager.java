/*
 * Keeps one AdapterViewWatcher per adapter in a WeakHashMap, so adapters can still be collected.
 * register attaches the watcher to the adapter as its DataSetObserver.
 */
package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

// Watches the adapters of tracked AdapterViews, so that their trackers refresh when the data changes.
class AdapterManager {
    final ViewWrapperFactory factory;
    private final Map<Adapter, AdapterViewWatcher> watchers = new WeakHashMap<Adapter, AdapterViewWatcher>();

    AdapterManager(ViewWrapperFactory factory, SdkEnvironment environment) {
        this.factory = factory;
    }

    /**
     * Synchronized so two threads can't both find an adapter absent and attach two watchers to it.
     */
    synchronized void register(AdapterView<?> view, AdapterViewNode node) {
        final Adapter adapter = view.getAdapter();
        // With no adapter there is nothing to watch. An adapter already watched keeps its first
        // watcher and node.
        if (adapter == null || watchers.containsKey(adapter)) {
            return;
        }
        final AdapterViewWatcher watcher = new AdapterViewWatcher(this, node);
        adapter.registerDataSetObserver(watcher);
        watchers.put(adapter, watcher);
    }
}
