/*
 * Picks up a one-shot flag file: if it exists, its contents and modification time are stored in
 * the shared AtomicReference and the file is deleted, and when reset is set a new empty file is
 * created at the same path. StrictMode disk writes are allowed for the duration, and the previous
 * thread policy is restored in a finally block even if reading throws.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

final class ReadFlagFileTask extends BaseTask {
    final Context context;

    final String filename;

    final AtomicReference fileFlagInfo;

    final boolean reset;

    ReadFlagFileTask(final Context context, final String filename, final AtomicReference fileFlagInfo, final boolean reset) {
        this.context = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            final File file = FlagFileStore.getFile(this.context, this.filename);
            if (file.exists()) {
                final String content = Utils.readFile(file);
                // The snapshot is built before the delete, so lastModified still reads the
                // existing file's time; after deletion, File.lastModified would return 0.
                this.fileFlagInfo.set(new ConfigSnapshot(new Date(file.lastModified()), content));
                file.delete();
                Logger.info(FlagFileStore.TAG, ReadFlagFileTask.strings[1] + file.getAbsolutePath());
            }
            // This runs whether or not a file was found, and any failure while creating the file
            // is swallowed, so a reset never aborts the task or skips the policy restore.
            if (this.reset) {
                try {
                    file.createNewFile();
                    Logger.info(FlagFileStore.TAG, ReadFlagFileTask.strings[0] + file.getAbsolutePath());
                } catch (Exception ex) {}
            }
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    // Decodes a string obfuscated with a repeating five-value XOR key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Index mod 5 picks the key, and indexes 0 and 3 both use 44; for example, index 8
            // gives 8 % 5 = 3 and key 44.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(""), decode("")};
}
