/*
 * Resolves a named file in the same place that SnapshotStore uses, by delegating to it.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;

class FlagFileStore {
    static final String TAG = FlagFileStore.class.getSimpleName();

    static File getFile(Context context, String name) {
        return SnapshotStore.getFile(context, name);
    }
}
