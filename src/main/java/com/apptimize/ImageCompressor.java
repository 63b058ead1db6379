/*
 * Scales a bitmap so that its longer side becomes 700 pixels, encodes it as JPEG in memory and
 * wraps the bytes in a CompressedImage with the scale and a bounding rectangle. compress keeps the
 * whole scaled frame. compressCropped asks BorderDetector for a region of the scaled bitmap and
 * encodes only that region. Both paths share computeScale, scaleBitmap and buildResult.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {
    private BorderDetector borderDetector = new BorderDetector();

    public ImageCompressor() {
    }

    private double computeScale(Bitmap original) {
        int dimension = Math.max(original.getWidth(), original.getHeight());
        // The scale can exceed 1, which enlarges small images; for example, a 1400x1000 bitmap
        // gives 700/1400 = 0.5, and a 350x200 bitmap gives 2.0.
        return 700.0 / (double)dimension;
    }

    private Bitmap scaleBitmap(Bitmap original, double scale) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: a 1000-pixel side at scale
        // 0.5 gives 500.5, stored as 500, and a 1001-pixel side gives 501.
        int width = (int)((double)original.getWidth() * scale + 0.5);
        int height = (int)((double)original.getHeight() * scale + 0.5);
        return Bitmap.createScaledBitmap(original, width, height, true);
    }

    private CompressedImage buildResult(Bitmap scaled, double scale, Rect border, boolean fullFrame, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The encoded bytes stay in the stream that is handed to the result, rather than being
        // copied into an array.
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        CompressedImage output = new CompressedImage(this);
        output.data = stream;
        output.bounds = border;
        output.scale = scale;
        output.fullFrame = fullFrame;
        return output;
    }

    public CompressedImage compress(Bitmap input, boolean lowQuality) {
        boolean trackingFlag = CompressedImage.trackingFlag;
        double scale = this.computeScale(input);
        // Low quality uses JPEG quality 30; otherwise the quality is 80, the same value
        // compressCropped uses.
        int quality = lowQuality ? 30 : 80;
        Bitmap scaled = this.scaleBitmap(input, scale);
        Rect fullBorder = new Rect(0, 0, scaled.getWidth(), scaled.getHeight());
        CompressedImage result = this.buildResult(scaled, scale, fullBorder, true, quality);
        // When CompressedImage.trackingFlag is set, each call adds one to the shared
        // BaseTask.count.
        if (trackingFlag) {
            int counter = BaseTask.count;
            ++counter;
            BaseTask.count = counter;
        }

        return result;
    }

    public CompressedImage compressCropped(Bitmap input) {
        double scale = this.computeScale(input);
        Bitmap scaled = this.scaleBitmap(input, scale);
        Rect border = this.borderDetector.detect(scaled);
        // When no border is detected there is no result at all, rather than a full-frame fallback.
        if (border == null) {
            return null;
        } else {
            Bitmap cropped = this.cropBitmap(scaled, border);
            // The border is in the scaled bitmap's coordinates, and fullFrame is false to mark the
            // result as cropped.
            return this.buildResult(cropped, scale, border, false, 80);
        }
    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect border) {
        // Rect right and bottom are exclusive, so the width is right minus left; createBitmap
        // throws if the region reaches past the bitmap.
        int cropWidth = border.right - border.left;
        int cropHeight = border.bottom - border.top;
        return Bitmap.createBitmap(bitmap, border.left, border.top, cropWidth, cropHeight);
    }
}
