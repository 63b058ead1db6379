/*
 * Reports a captured screenshot for an activity to the ReportManager with a null view hierarchy
 * and true as the last argument, whereas both hierarchy tasks pass false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotTask extends BaseTask {
    final ReportManager outer;

    final Activity activity;

    final Bitmap shotBitmap;

    ScreenshotTask(final ReportManager outer, final Activity activity, final Bitmap bitmap) {
        this.outer = outer;
        this.activity = activity;
        this.shotBitmap = bitmap;
    }

    @Override
    public void run() {
        this.outer.reportScreen(this.activity, this.shotBitmap, null, true);
    }
}
