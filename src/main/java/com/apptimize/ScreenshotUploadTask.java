/*
 * Uses reportManager.lastScreenshotId as a counter. The next id is one above it and is written
 * back only after a message was built and sent.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a screenshot message from the bitmap and view hierarchy and sends it
 */
class ScreenshotUploadTask extends BaseTask {
    final ReportManager reportManager;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    ScreenshotUploadTask(final ReportManager reportManager, final Bitmap shotBitmap, final JSONArray viewHierarchy) {
        this.reportManager = reportManager;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            int shotId = reportManager.lastScreenshotId + 1;

            final JSONObject shotData = reportManager.createScreenshotMessage(shotBitmap, reportManager.session, shotId, viewHierarchy);
            // A null message sends nothing and leaves the counter as it was, so the next attempt
            // reuses the id: with a last id of 4, it tries 5 again.
            if (shotData != null) {
                reportManager.sendMessage(shotData);
                reportManager.lastScreenshotId = shotId;
            }
        } catch (ScreenshotException e) {
            // A ScreenshotException skips sending and calls retryScheduler.runAfter(200L).
            reportManager.retryScheduler.runAfter(200L);
        }
    }
}
