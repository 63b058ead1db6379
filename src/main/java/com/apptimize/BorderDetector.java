/*
 * Scans inward from each edge while the row or column matches the top-left pixel and returns the
 * inner rectangle, or null for an empty bitmap, an all-one-colour bitmap or one with no border.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

// Finds the content inside a border of one colour (the colour of the top-left pixel).
class BorderDetector {

    Rect detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        int color = bitmap.getPixel(0, 0);
        int top = 0;
        while (top < height && isUniform(bitmap, 0, top, width, top + 1, color)) {
            top++;
        }
        // Past here a mismatching pixel sits in row top, so the bottom, left and right scans
        // always stop before crossing it or leaving the bitmap.
        if (top == height) {
            return null;
        }
        int bottom = height;
        while (isUniform(bitmap, 0, bottom - 1, width, bottom, color)) {
            bottom--;
        }
        int left = 0;
        while (isUniform(bitmap, left, top, left + 1, bottom, color)) {
            left++;
        }
        int right = width;
        while (isUniform(bitmap, right - 1, top, right, bottom, color)) {
            right--;
        }
        if (top == 0 && left == 0 && bottom == height && right == width) {
            return null;
        }
        // E.g. a 10×10 bitmap with a 2-pixel frame gives Rect(2, 2, 8, 8), right and bottom
        // exclusive.
        return new Rect(left, top, right, bottom);
    }

    private static boolean isUniform(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (bitmap.getPixel(x, y) != color) {
                    return false;
                }
            }
        }
        return true;
    }
}
