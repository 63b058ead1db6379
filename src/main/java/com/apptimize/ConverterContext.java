/*
 * Plain holder; both fields are set once in the constructor and read directly by classes in the
 * package.
 */
package com.apptimize;

import android.content.res.Resources;

// What the drawable converters need: the images of visual changes and the app's resources.
public class ConverterContext {
    final ImageCache imageCache;
    final Resources resources;

    public ConverterContext(ImageCache imageCache, Resources resources) {
        this.imageCache = imageCache;
        this.resources = resources;
    }
}
