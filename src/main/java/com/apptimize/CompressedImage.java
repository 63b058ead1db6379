package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CompressedImage {
    public static boolean trackingFlag;

    final ImageCompressor compressor;
    public ByteArrayOutputStream data;
    public Rect bounds;
    public double scale;
    public boolean fullFrame;

    CompressedImage(ImageCompressor compressor) {
        this.compressor = compressor;
    }
}
