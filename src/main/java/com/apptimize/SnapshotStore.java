/*
 * Snapshot files live in a snapshots folder under the app's cache directory, one file per name.
 * restore reads a file once as UTF-8 text and deletes it, so each snapshot can be restored only
 * once.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

// A replicated store: its checksum, its sync with storage, its start, and its persist-and-notify step.
// The static helpers read (and remove) the snapshot files that SessionCache looks for at start.
public interface SnapshotStore {
    long getLastUpdated();

    void refresh();

    void start();

    void persistTimestamp();

    static File getDirectory(Context context) {
        return new File(context.getCacheDir(), "snapshots");
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    static ConfigSnapshot restore(Context context, SdkEnvironment config, String name) {
        File file = getFile(context, name);
        // A missing name, or a directory with that name, yields null without reporting an error.
        if (!file.isFile()) {
            return null;
        }
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The file's modification time becomes the snapshot's date; File.lastModified returns
            // 0 when that time cannot be read.
            return new ConfigSnapshot(new Date(file.lastModified()), content);
        } catch (IOException e) {
            // A read failure is recorded under ErrorCode.STORAGE and yields null, just as a
            // missing file does.
            config.getErrorReporter().recordError(ErrorCode.STORAGE, e);
            return null;
        } finally {
            // Runs on success and on failure, so a file that cannot be read is removed and not
            // tried again at the next start; the result of delete is ignored.
            file.delete();
        }
    }

    static ConfigSnapshot restoreSecondary(Context context, SdkEnvironment config, String name) {
        // Reads and deletes the same file in the same way as restore.
        return restore(context, config, name);
    }
}
