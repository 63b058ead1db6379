/*
 * Turns image URIs into bitmaps through a file cache under the app's files directory and a network
 * fetch. loadImage tries the cache first for remote-scheme locations; on a miss, or for other
 * schemes, it calls downloadImage. downloadImage honors the network policy, serves tracked
 * locations from the cache, and otherwise fetches, caches and decodes the bytes. The
 * DownloadTracker is told each location was handled, and the callback fires only with a non-null
 * bitmap. Disk access relaxes StrictMode for the calling thread and restores its prior policy
 * afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageCache {
    public ImageCache(ImageCallback callback, Context context, ExecutorService executor, NetworkPolicy policy, DownloadTracker tracker) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.policy = policy;
        this.tracker = tracker;

        // All fields are assigned before this submit, and submitting to an ExecutorService makes
        // those writes visible to the task. The ActionTask is queued before any load or prefetch
        // task can be.
        executor.submit(new ActionTask(this));
    }

    private ImageCallback callback;
    Context context;
    private ExecutorService executor;
    private final NetworkPolicy policy;
    private final DownloadTracker tracker;

    public void loadAsync(URI location, int widgetHash) {
        // Returns at once, and the load runs as a LoadTask on the executor; widgetHash is only
        // carried along, and loadImage hands it untouched to onImageLoaded.
        executor.submit(new LoadTask(this, location, widgetHash));
    }

    void loadImage(URI location, int widgetHash) {
        Bitmap bmp = null;

        // Only remote schemes check the cache first; other schemes go straight to downloadImage,
        // which still reads the cache if the tracker lists the location.
        if (isRemoteScheme(location)) {
            bmp = readCachedImage(location);
            if (bmp != null) {
                tracker.markHandled(location);
                callback.onImageLoaded(location, bmp, widgetHash);
                return;
            }
        }

        // Reached on a cache miss or a non-remote scheme; markHandled runs even when the result is
        // null, but the callback fires only for a decoded bitmap.
        bmp = downloadImage(location);
        tracker.markHandled(location);

        if (bmp != null) {
            callback.onImageLoaded(location, bmp, widgetHash);
        }
    }

    private static final String tag = ImageCache.class.getSimpleName();

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed masks picked by its index modulo 5, so
        // running the routine twice gives back the input; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 69;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private Bitmap downloadImage(URI location) {
        // A blocked network returns null before the tracker is consulted, so loadImage marks the
        // location handled without any callback.
        if (policy.isNetworkBlocked()) {
            Logger.debug(tag, strings[1] + location);
            return null;
        }

        if (tracker.isTracked(location)) {
            // Tracked location: skip the network and use the cached copy
            tracker.markSkipped(location);
            return readCachedImage(location);
        }

        try {
            DeviceInfoUtils.tagCurrentThread();
            URL imageUrl = location.toURL();
            URLConnection conn = imageUrl.openConnection();
            // Connect and read each give up after 15 seconds; a timeout is logged at info level
            // instead of as a warning.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());

            byte[] imageBytes = ChecksumUtil.readBytes(inputStream);

            // The raw bytes are stored before decoding, so a later cache read decodes exactly what
            // was received; decodeByteArray returns null for bytes it cannot decode.
            writeCachedImage(location, imageBytes);

            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (MalformedURLException e) {
            Logger.infoAlways(tag, strings[2], e);
            return null;
        } catch (SocketTimeoutException ste) {
            Logger.info(tag, strings[3] + location);
            return null;
        } catch (IOException e) {
            Logger.warningAlways(tag, strings[0], e);
            return null;
        }
    }

    public Bitmap readCachedImage(URI imageLocation) {
        // The file name comes from the full URI string, so one URI always maps to the same file in
        // cacheDirectory.
        final File cacheFile = new File(cacheDirectory(context), cacheFileName(imageLocation));

        // Disk access is allowed on this thread, and the finally block restores the saved policy
        // on every exit, including the early null return.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            if (!cacheFile.exists()) {
                return null;
            }
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(cacheFile));
                // decodeStream yields null for unreadable content, which callers treat the same as
                // a cache miss.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                inputStream.close();
                return bitmap;
            } catch (Exception e) {
                Logger.infoAlways(tag, strings[6] + imageLocation, e);

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception closeExc) {
                    // ignore
                }

                return null;
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public void writeCachedImage(URI imageLocation, byte[] imageBytes) {
        // FileOutputStream replaces any existing file. It throws if cacheDirectory was never
        // created, and the outer catch logs that.
        File cacheFile = new File(cacheDirectory(context), cacheFileName(imageLocation));
        try {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                // try-with-resources closes the channel and its stream even if the write throws.
                try (FileChannel outputChannel = new FileOutputStream(cacheFile).getChannel()) {
                    outputChannel.write(ByteBuffer.wrap(imageBytes));
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e) {
            Logger.infoAlways(tag, strings[8] + imageLocation, e);
        }
    }

    public boolean isRemoteScheme(URI location) {
        // location must have a scheme, because getScheme returns null for a URI without one and
        // equals would then throw.
        final String scheme = location.getScheme();
        return scheme.equals(strings[5]) || scheme.equals(strings[4]);
    }

    public static File cacheDirectory(Context context) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // Only builds the path and creates nothing on disk; ensureCacheDir creates the
            // directory.
            return new File(context.getFilesDir().getPath(), strings[7]);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final void ensureCacheDir() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // mkdir creates a single level, and its boolean result is ignored, so an existing
            // directory is not an error.
            cacheDirectory(context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final String cacheFileName(URI location) {
        return location.toString().replace('/', '_');
    }

    public void prefetch(Set<URI> images) {
        // Hands the set to a CacheCleanupTask on the executor and returns at once.
        executor.submit(new CacheCleanupTask(this, images));
    }
}
