/*
 * Receives a loaded bitmap together with its URI location and widget hash.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

// Called on the image executor's thread.
public interface ImageCallback {
    void onImageLoaded(URI location, Bitmap bitmap, int widgetHash);
}
