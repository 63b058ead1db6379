/*
 * Reports a screen to the ReportManager with the activity, its screenshot bitmap and an already
 * built view hierarchy, passing false as the last argument. Unlike ViewHierarchyReportTask, it
 * sends no separate JSON message first.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ViewHierarchyTask extends BaseTask {
    final ReportManager outer;

    final Activity activity;

    final JSONArray viewHierarchy;

    final Bitmap shotBitmap;

    ViewHierarchyTask(final ReportManager outer, final Activity activity, final Bitmap bitmap, final JSONArray viewHierarchy) {
        this.outer = outer;
        this.activity = activity;
        this.shotBitmap = bitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        this.outer.reportScreen(this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
