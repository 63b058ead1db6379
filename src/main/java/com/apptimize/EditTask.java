/*
 * Applies one edit to a store's SharedPreferences. The editor gets the current preferences to read
 * and an Editor to write into. run() then commits the changes synchronously on the calling thread.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

class EditTask extends BaseTask {
    final PreferenceStore store;
    final Context context;
    final PreferencesEditor editor;

    EditTask(PreferenceStore store, Context context, PreferencesEditor editor) {
        this.store = store;
        this.context = context;
        this.editor = editor;
    }

    @Override
    public void run() {
        SharedPreferences preferences = store.getPrefs(context);
        SharedPreferences.Editor edit = preferences.edit();
        editor.edit(preferences, edit);
        // commit writes to storage before it returns, unlike apply, so the change is saved once
        // run ends.
        edit.commit();
    }
}
