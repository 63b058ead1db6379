/*
 * Maps each needed URI to a file name through imageCache.cacheFileName, then deletes every file in
 * the cache directory whose name is not in that set. An empty neededUris therefore removes every
 * cache file.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends BaseTask {
    final ImageCache imageCache;
    final Set<URI> neededUris;

    CacheCleanupTask(final ImageCache imageCache, final Set<URI> neededUris) {
        this.imageCache = imageCache;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        Set<String> cacheFiles = new HashSet<String>();
        for (URI uri : neededUris) {
            cacheFiles.add(imageCache.cacheFileName(uri));
            if (TaskQueue.breakLoops) {
                break;
            }
        }

        // allowThreadDiskWrites lets this thread use the disk and returns the old policy, which
        // the finally block restores even if listing or deleting throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final File[] files = ImageCache.cacheDirectory(imageCache.context).listFiles();
            for (final File file : files) {
                if (!cacheFiles.contains(file.getName())) {
                    file.delete();
                }
                // When breakLoops is set, cleanup stops after the current file.
                if (TaskQueue.breakLoops) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
