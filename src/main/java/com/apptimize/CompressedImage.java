/*
 * Public fields the caller fills in: the encoded bytes, the bounds, the scale and a full-frame
 * flag.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CompressedImage {
    public static boolean trackingFlag;

    public ByteArrayOutputStream data;
    public Rect bounds;
    public double scale;
    public boolean fullFrame;

    CompressedImage(ImageCompressor compressor) {
    }
}
