/*
 * fromJson reads a colour, or an image URI whose bitmap is taken from the ImageCache. toJson
 * reverses this, using the static weak map from drawables to URIs that fromJson fills. Only colour
 * drawables, and bitmap drawables made by fromJson from a cached image, round-trip; any other
 * drawable raises UnsupportedDrawableException.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Drawables of visual changes as JSON: a colour, or an image loaded through the ImageCache.
class DrawableJsonConverter implements JsonSerializer<JSONObject> {
    /**
     * Built with no ConverterContext, so it suits only work that never touches the context, such
     * as toJson.
     */
    static final JsonSerializer<JSONObject> SERIALIZER = new DrawableJsonConverter(null);

    private static final String COLOR = "color";
    private static final String IMAGE = "image";
    /**
     * Static and weak-keyed: shared by every converter, and an entry disappears once its drawable
     * is no longer referenced elsewhere. Access is guarded by the map's own lock.
     */
    private static final Map<Drawable, URI> images = new WeakHashMap<Drawable, URI>();

    private final ConverterContext context;

    private DrawableJsonConverter(ConverterContext context) {
        this.context = context;
    }

    static DrawableJsonConverter forContext(ConverterContext context) {
        return new DrawableJsonConverter(context);
    }

    JSONObject toJson(DrawableDescriptor descriptor) throws UnsupportedDrawableException, JSONException {
        // build ignores its argument, so passing null resources is enough here.
        final Drawable drawable = descriptor.build(null);
        final JSONObject json = new JSONObject();
        if (drawable instanceof ColorDrawable) {
            // Colours are written as their ARGB int with no image lookup.
            return json.put(COLOR, ((ColorDrawable) drawable).getColor());
        }
        synchronized (images) {
            // Only drawables that fromJson built from a cached bitmap are in the map, so only
            // those come out as images.
            if (images.containsKey(drawable)) {
                return json.put(IMAGE, images.get(drawable).toString());
            }
        }
        throw new UnsupportedDrawableException(String.valueOf(drawable));
    }

    // An image not yet cached is requested, and stands as a transparent colour until a later update.
    DrawableDescriptor fromJson(JSONObject json) throws JSONException {
        if (!json.has(IMAGE)) {
            // With no image key the JSON must hold a colour; getInt throws JSONException when
            // color is missing as well.
            return DrawableDescriptor.of(new ColorDrawable(json.getInt(COLOR)));
        }
        final URI location = URI.create(json.getString(IMAGE));
        final Bitmap bitmap = context.imageCache.readCachedImage(location);
        if (bitmap == null) {
            // The request does not wait, so this call returns at once; the URI's hash code goes
            // along as the second argument.
            context.imageCache.loadAsync(location, location.hashCode());
            return DrawableDescriptor.of(new ColorDrawable(0));
        }
        final Drawable drawable = new BitmapDrawable(context.resources, bitmap);
        synchronized (images) {
            // Recorded so that toJson can write this drawable back as the same URI.
            images.put(drawable, location);
        }
        return DrawableDescriptor.of(drawable);
    }
}
