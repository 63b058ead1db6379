/*
 * Reads the whole file into memory on the first get or put and serves later gets from that copy,
 * while each put rewrites the whole file. All public methods synchronize on the store, so within
 * one process loading, reading and writing never interleave. reload only drops the copy, so the
 * next access reads the file again.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

// A persistent store of named strings, kept in one JSON file in the app's files directory.
public class JsonFileStore {
    private static final String TAG = JsonFileStore.class.getSimpleName();
    private final File file;
    private JSONObject values;

    public JsonFileStore(Context context, String name) {
        this.file = new File(context.getFilesDir(), name);
    }

    public synchronized void load() {
        if (values != null) {
            return;
        }
        // Set before reading, so a missing, empty or unreadable file leaves an empty store and
        // later calls do not try to read it again.
        values = new JSONObject();
        if (!file.exists()) {
            return;
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(new FileInputStream(file), "UTF-8");
            // The \\A delimiter makes next() return the whole file as one token; on an empty file
            // next() throws, and the RuntimeException branch catches that.
            values = new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (IOException | JSONException | RuntimeException e) {
            Logger.error(TAG, "Cannot read " + file, e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    // Forgets what was read, so that the next read sees what other processes wrote since.
    public synchronized void reload() {
        values = null;
    }

    public synchronized String get(String key) {
        load();
        return values.optString(key, null);
    }

    // Stores the value, or removes the key for null, and writes the file.
    public synchronized void put(String key, String value) {
        load();
        try {
            values.put(key, value);
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot store " + key, e);
            return;
        }
        FileOutputStream out = null;
        try {
            // The whole object is written each time and replaces the file; if the write fails, the
            // new value still stays in memory.
            out = new FileOutputStream(file);
            out.write(values.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.error(TAG, "Cannot write " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
