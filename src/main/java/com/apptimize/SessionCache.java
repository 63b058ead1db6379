/*
 * Builds per-process session state for the SDK's logging and reporting. The constructor restores
 * two config snapshots, reads and deletes a leftover cache file, and records the client id in a
 * stored set whenever it settles on a user id. It then fixes the disabled flag and the starting
 * active flag from JSON sets kept in PreferenceStore. Afterwards, applyServerUpdate can switch the
 * session on, logMessage forwards messages only while it is active, and flushTo reports the
 * restored snapshot and user id to the error reporter. The active and isMember fields are written
 * under the instance lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionCache {

    // Encoded string table, decoded once in the static initializer
    private static final String[] strings = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
    };

    static {
        // Each table entry is replaced by its decoded form once, when the class loads, so every
        // later strings[...] lookup sees the decoded text.
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode(strings[index]);
        }
    }

    private static final String tag = SessionCache.class.getSimpleName();

    private final Context appContext;
    private final boolean persistable;
    private final File file;
    private String processName = "";
    ConfigSnapshot primarySnapshot = null;
    ConfigSnapshot secondarySnapshot = null;
    private String cachedUserId = null;
    private boolean active = false;
    private boolean isMember = false;

    private final boolean disabled;

    /**
     * Each char is XORed with one of five keys that cycle by position, so index 6 uses key 71
     * because 6 % 5 = 1. Interning lets equal decoded strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    public SessionCache(Context context, SdkEnvironment configStore, boolean useStrictMode, boolean persistSession) {
        appContext = context.getApplicationContext();
        persistable = persistSession;
        // With neither persistence nor strict mode, no disk work is done and the session starts
        // active, so isSendable returns false from the start.
        if (!persistSession && !useStrictMode) {
            file = null;
            disabled = false;
            cachedUserId = null;
            isMember = false;
            active = true;
            return;
        }

        // Below API 19 the SDK enters safe mode and the session behaves like the in-memory case
        // above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            file = null;
            disabled = false;
            cachedUserId = null;
            isMember = false;
            active = true;
            Apptimize.enterSafeMode(strings[3]);
            return;
        }

        // The process name is looked up only in strict mode. It selects per-process file names. If
        // the lookup throws or no entry matches this pid, the default name stays and the
        // unsuffixed file names are used.
        if (useStrictMode) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) context.getSystemService(strings[10]);
                for (ActivityManager.RunningAppProcessInfo appInfo : am.getRunningAppProcesses()) {
                    if (appInfo.pid == pid) {
                        processName = appInfo.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // Keep the default process name
            }
        }

        // Load snapshots
        primarySnapshot = SnapshotStore.restore(context, configStore, snapshotFileName());
        // restore may return null. The log records the timestamp both in milliseconds and in
        // readable form.
        if (primarySnapshot != null) {
            Logger.debugRemote(tag, strings[8] + primarySnapshot.getTimestamp().getTime() + " " + primarySnapshot.getTimestamp() + strings[7] + primarySnapshot.getContent());
        }
        secondarySnapshot = SnapshotStore.restoreSecondary(context, configStore, secondaryFileName());
        if (secondarySnapshot != null) {
            Logger.debugRemote(tag, strings[13] + secondarySnapshot.getTimestamp().getTime() + " " + secondarySnapshot.getTimestamp());
        }

        // Read the cache file with disk reads allowed
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        // allowThreadDiskReads returns the previous policy, and the finally block restores it even
        // if readFile throws.
        try {
            file = new File(context.getCacheDir(), cacheFileName());
            cachedUserId = readFile();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        // A leftover cache file means a user id was found. The client id is recorded and the file
        // is deleted, so this step runs once per file.
        if (cachedUserId != null) {
            saveUserSet();
            file.delete();
        }

        // If the first element of the split snapshot content matches a table entry, cachedUserId
        // is overwritten with a fixed entry and the client id is recorded again.
        if (primarySnapshot != null && primarySnapshot.getContent() != null && primarySnapshot.getContent().length() > 0) {
            String[] parts = primarySnapshot.getContent().split("");
            if (parts.length > 0 && parts[0].equals(strings[6])) {
                cachedUserId = strings[12];
                saveUserSet();
            }
        }

        // Unless the primary snapshot is at least one minute newer than the secondary one
        if (cachedUserId == null && primarySnapshot != null && secondarySnapshot != null &&
                primarySnapshot.getTimestamp().getTime() < secondarySnapshot.getTimestamp().getTime() + 60000L) {
            // This runs only when no user id was set above. For example, with primary at 1,000,000
            // ms and secondary at 970,000 ms, 1,000,000 < 1,030,000, so this branch is taken.
            cachedUserId = strings[11];
            saveUserSet();
        }
        // disabled is final and is decided only here: it is true when the stored set contains this
        // client id. isSendable and flushTo read it.
        Set<String> flaggedIds = loadSet(strings[4]);
        disabled = flaggedIds.contains(ClientId.get());
        Logger.debugRemote(tag, strings[9] + disabled + strings[5] + flaggedIds);

        // A non-member starts inactive, and only setActive or a forced server update can switch it
        // on later.
        isMember = loadSet(strings[2]).contains(ClientId.get());

        active = isMember;
    }

    /**
     * Returns null when the file is absent. Otherwise it returns the first token read with the
     * table's charset and delimiter. Any exception, including the one Scanner.next throws on an
     * empty file, is logged and yields null.
     */
    public String readFile() {
        if (!file.exists()) {
            return null;
        }
        Scanner scanner = null;
        String contents = null;
        try {
            scanner = new Scanner(file, strings[40]);
            contents = scanner.useDelimiter(strings[39]).next();
        } catch (Exception e) {
            Logger.debugRemote(tag, strings[38] + e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return contents;
    }

    /**
     * Loads a stored set, adds this client id (the HashSet ignores a repeat), and saves the set
     * back as a JSON array string.
     */
    private void saveUserSet() {
        String clientId = ClientId.get();
        Logger.warningAlways(tag, strings[22] + cachedUserId);

        Set<String> migratedIds = loadSet(strings[24]);
        migratedIds.add(clientId);

        saveValue(strings[23], new JSONArray(migratedIds).toString());
    }

    /**
     * Member ids are saved whatever the config holds. The forced-id check sits in finally, so it
     * runs even if saving throws. shouldStart is true only on an inactive-to-active change, so
     * debug logging starts once per activation, and the call is made outside the lock.
     */
    public void applyServerUpdate(JSONObject config) {
        Set<String> forcedIds = parseSet(config, strings[37]);
        try {
            Set<String> memberIds = parseSet(config, strings[36]);
            saveValue(strings[35], new JSONArray(memberIds).toString());
        } finally {
            if (forcedIds.contains(ClientId.get())) {
                boolean shouldStart;
                synchronized (this) {
                    shouldStart = !active;
                    active = true;
                    isMember = true;
                }

                if (shouldStart) {
                    Apptimize.startDebugLogging();
                }
            }
        }
    }

    /**
     * The client id is appended so each client gets its own cache file, and the process name is
     * inserted when one was found.
     */
    private String cacheFileName() {
        if (processName.equals("")) {
            return strings[1] + ClientId.get();
        }
        return strings[0] + processName + "" + ClientId.get();
    }

    /**
     * The snapshot name depends only on the process name, so separate processes restore separate
     * snapshots.
     */
    private String snapshotFileName() {
        if (processName.equals("")) {
            return strings[29];
        }
        return strings[28] + processName;
    }

    /**
     * The shared name is the same for every process.
     */
    private String sharedFileName() {
        return strings[34];
    }

    private String secondaryFileName() {
        if (processName.equals("")) {
            return strings[26];
        }
        return strings[25] + processName;
    }

    /**
     * Synchronized to match setActive and the locked update in applyServerUpdate.
     */
    public synchronized boolean isActive() {
        return active;
    }

    // Snapshot related methods
    public String snapshotPath(Context context) {
        return SnapshotStore.getFile(context, snapshotFileName()).getAbsolutePath();
    }

    /**
     * The debug flag moves the shared file to external storage. Otherwise it lives in the snapshot
     * directory.
     */
    public String sharedPath(Context context) {
        File f;
        if (DebugFlags.useExternalStorage) {
            f = new File(DeviceInfoUtils.getExternalFile(), sharedFileName());
        } else {
            f = SnapshotStore.getFile(context, sharedFileName());
        }
        return f.getAbsolutePath();
    }

    public synchronized void setActive(boolean newValue) {
        active = newValue;
    }

    /**
     * Returns false and drops the message while inactive. The status prefix prefers membership
     * (with the client id), then persistence. The user id segment is added only when one is
     * cached.
     */
    public boolean logMessage(ApptimizeOptions.LogLevel level, String logTag, String message) {
        if (isActive()) {
            String status;
            if (isMember) {
                status = strings[19] + ClientId.get() + strings[21];
            } else if (persistable) {
                status = strings[17];
            } else {
                status = strings[18];
            }

            String userId = cachedUserId != null ? strings[20] + cachedUserId + "" : "";
            String queuedMessage = status + userId + strings[16] + message;

            // A level not listed here logs nothing, yet the method still returns true.
            switch (level) {
                case ERROR:
                    Logger.errorAlwaysRemote(logTag, queuedMessage);
                    break;
                case WARNING:
                    Logger.warningAlwaysRemote(logTag, queuedMessage);
                    break;
                case INFO:
                    Logger.infoAlwaysRemote(logTag, queuedMessage);
                    break;
                case DEBUG:
                    Logger.debugAlwaysRemote(logTag, queuedMessage);
                    break;
                case VERBOSE:
                    Logger.verboseAlwaysRemote(logTag, queuedMessage);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Overwrites the file with the string encoded in the table's charset. It returns true only
     * when both the write and the close succeed, and the outer finally restores the thread policy
     * on every path.
     */
    public synchronized boolean writeFile(String userSetString) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            boolean success = false;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                byte[] bytes = userSetString.getBytes(strings[33]);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
                success = true;
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // A failed close reports failure and discards any pending exception
                        return false;
                    }
                }
            }
            return success;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * The delete result is ignored, so a missing file is not reported.
     */
    public synchronized void deleteFile() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            file.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * True only for a session that is neither disabled nor active. For example, a non-member that
     * is not flagged returns true until a forced update activates it.
     */
    public synchronized boolean isSendable() {
        return !disabled && !active;
    }

    /**
     * @return the set stored under the given key
     */
    private synchronized Set<String> loadSet(String key) {
        // A fresh set is built on each call, so callers may modify it. A missing key gives an
        // empty set. Bad JSON is logged, and the entries added before the failure are kept.
        Set<String> set = new HashSet<String>();
        String serializedSet = PreferenceStore.getInstance().getString(appContext, key, null);
        if (serializedSet != null) {
            try {
                JSONArray jsonSet = new JSONArray(serializedSet);
                for (int i = 0; i < jsonSet.length(); i++) {
                    set.add(jsonSet.getString(i));
                }
            } catch (JSONException e) {
                Logger.error(tag, strings[27], e);
            }
        }
        return set;
    }

    /**
     * Synchronized like loadSet, so a read and a write of preferences through this object do not
     * interleave.
     */
    private synchronized void saveValue(String key, String value) {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    /**
     * A key that is missing or not an array gives an empty set. An entry that getString rejects is
     * logged and skipped, and the rest are still added.
     */
    private static Set<String> parseSet(JSONObject obj, String key) {
        Set<String> set = new HashSet<String>();
        JSONArray jsonSet = obj.optJSONArray(key);
        if (jsonSet == null) {
            return set;
        }
        for (int i = 0; i < jsonSet.length(); i++) {
            try {
                set.add(jsonSet.getString(i));
            } catch (JSONException e) {
                Logger.error(tag, strings[41], e);
            }
        }
        return set;
    }

    /**
     * Clearing primarySnapshot means the snapshot is reported at most once. A non-empty user id is
     * reported with data and returns early, so the disabled event is recorded only when no user id
     * is cached.
     */
    public void flushTo(SdkEnvironment config) {
        // Report the loaded snapshot
        if (primarySnapshot != null) {
            Map<String, Object> snapshotData = new HashMap<String, Object>();
            if (primarySnapshot.getContent() != null && primarySnapshot.getContent().length() > 0) {
                snapshotData.put(strings[15], primarySnapshot.getContent());
            }
            config.getErrorReporter().recordWithData(ErrorCode.SNAPSHOT_RESTORED, snapshotData);
            primarySnapshot = null;
        }

        if (cachedUserId != null && cachedUserId.length() != 0) {
            Map<String, Object> usersetData = new HashMap<String, Object>();
            usersetData.put(strings[14], cachedUserId);
            config.getErrorReporter().recordWithData(ErrorCode.PROFILE_STATUS, usersetData);
            return;
        }

        if (disabled) {
            config.getErrorReporter().recordEvent(ErrorCode.PROFILE_STATUS);
        }
    }

    /**
     * Passes every file in the snapshot directory whose name starts with one of the known prefixes
     * to {@link SnapshotStore#restore}.
     */
    public static void purgeStaleFiles(Context context, SdkEnvironment store) {
        // listFiles returns null when the directory cannot be listed. Each matching file is passed
        // to restore, and the returned value is discarded.
        File[] cacheFiles = SnapshotStore.getDirectory(context).listFiles();
        if (cacheFiles != null && cacheFiles.length > 0) {
            for (File f : cacheFiles) {
                if (f.getName().startsWith(strings[30]) ||
                        f.getName().startsWith(strings[31]) ||
                        f.getName().startsWith(strings[32])) {
                    SnapshotStore.restore(context, store, f.getName());
                }
            }
        }
    }
}
