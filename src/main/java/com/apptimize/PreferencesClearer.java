/*
 * PreferencesEditor whose edit marks every preference for removal through the given editor.
 * Committing the editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferencesEditor {
    final PreferenceStore preferenceStore;

    PreferencesClearer(PreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    @Override
    public void edit(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
