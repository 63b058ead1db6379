/*
 * Applies stored WYSIWYG JSON data to an activity by passing both to the manager's client whenever
 * apply is called.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityCallback extends BaseIdentified {
    final WysiwygManager manager;
    final JSONObject wysiwygData;

    WysiwygActivityCallback(final WysiwygManager wysiwygManager, final JSONObject wysiwygData) {
        this.manager = wysiwygManager;
        this.wysiwygData = wysiwygData;
    }

    @Override
    public void apply(final Activity activity) {
        // The same stored JSONObject is passed on every call.
        manager.client.applyWysiwygData(activity, wysiwygData);
    }
}
