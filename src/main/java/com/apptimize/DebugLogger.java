/*
 * Writes debug log entries as JSON to a file in the app's files directory, opened in append mode,
 * with each line of a pretty-printed entry as its own output line. All state is static: init
 * stores the session and context, enable turns logging on, and close writes a last message, turns
 * logging off and releases the writer. Each log method builds a JSONObject and hands it to
 * writeEntry, which opens the file on first use, records the session id and numbers every written
 * line from one shared counter. Nothing is written unless Features.debugLogging is set, logging is
 * enabled and a context has been stored.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogger {

    /**
     * Literal table built once at class load through decode; members pick entries by fixed index.
     */
    private static final String[] strings;
    private static SdkEnvironment session;
    private static Context context;
    private static boolean enabled;
    private static OutputStreamWriter writer;
    /**
     * Running line counter shared by all entries; writeEntry raises it once per written line, and
     * nothing shown resets it after class load, so numbers keep rising across entries.
     */
    private static int sequence;
    /**
     * Copied from the session when the file is opened and put into every written line.
     */
    private static int sessionId;
    private static final String tag;

    static {
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        tag = DebugLogger.class.getSimpleName();
        DebugLogger.session = null;
        DebugLogger.context = null;
        DebugLogger.enabled = false;
        DebugLogger.writer = null;
        DebugLogger.sequence = 0;
        DebugLogger.sessionId = 0;
    }

    /**
     * Stores the session and context only when Features.debugLogging is set; writeEntry needs the
     * context to find the directory, so this must run before any entry can be written.
     */
    public static void init(final SdkEnvironment session, final Context context) {
        if (Features.debugLogging) {
            DebugLogger.session = session;
            DebugLogger.context = context;
        }
    }

    public static void enable() {
        DebugLogger.enabled = true;
    }

    public static void close() {
        // Logged before enabled is cleared, because logMessage writes nothing once logging is off.
        logMessage(DebugLogger.strings[13]);
        DebugLogger.enabled = false;
        if (DebugLogger.writer != null) {
            // Close errors are ignored; the finally clears writer in any case, so a later
            // writeEntry opens the file again if logging is re-enabled.
            try {
                DebugLogger.writer.close();
            } catch (IOException ex) {}
            finally {
                DebugLogger.writer = null;
            }
        }
    }

    public static void logKeyValue(final String s, final Object obj) {
        if (!Features.debugLogging) {
            return;
        }
        if (!DebugLogger.enabled) {
            return;
        }
        String valueString;
        if (obj == null) {
            // A null value is logged as a fixed placeholder string rather than skipped.
            valueString = DebugLogger.strings[18];
        }
        else {
            valueString = obj.toString();
        }
        // Values containing either of two fixed marker strings are dropped without writing
        // anything.
        if (valueString.contains(DebugLogger.strings[17]) || valueString.contains(DebugLogger.strings[19])) {
            return;
        }
        try {
            writeEntry("", new JSONObject().put(s, valueString));
        }
        catch (JSONException ex) {
            // If building the object throws JSONException, an empty object is written instead, so
            // the call still leaves an entry.
            writeEntry("", new JSONObject());
        }
    }

    public static void logWithStack(final String s, final Object obj) {
        if (!Features.debugLogging) {
            return;
        }
        if (!DebugLogger.enabled) {
            return;
        }
        String valueString;
        if (obj == null) {
            valueString = DebugLogger.strings[15];
        }
        else {
            valueString = obj.toString();
        }
        if (valueString.contains(DebugLogger.strings[16])) {
            return;
        }
        try {
            // The entry holds the value plus the current thread's stack trace, flattened into one
            // string by Arrays.toString.
            writeEntry("", new JSONObject().put(s, valueString).put(DebugLogger.strings[14], Arrays.toString(Thread.currentThread().getStackTrace())));
        }
        catch (JSONException ex) {
            writeEntry("", new JSONObject());
        }
    }

    public static void logMessage(final String s) {
        if (!Features.debugLogging) {
            return;
        }
        if (!DebugLogger.enabled) {
            return;
        }
        try {
            writeEntry("", new JSONObject().put(DebugLogger.strings[12], s).put(DebugLogger.strings[11], Arrays.toString(Thread.currentThread().getStackTrace())));
        }
        catch (JSONException ex) {
            writeEntry("", new JSONObject());
        }
    }

    public static void logList(final String s, final List<RuleGroup> list) {
        final boolean enabled = Logger.enabled;
        if (!Features.debugLogging) {
            return;
        }
        if (!DebugLogger.enabled) {
            return;
        }
        try {
            // The rule groups are serialized into an array stored beside the label and the stack
            // trace.
            final JSONArray jsonArray = new JSONArray();
            final Iterator<RuleGroup> iterator = list.iterator();
            while (iterator.hasNext()) {
                jsonArray.put(iterator.next().toJson());
                if (enabled) {
                    break;
                }
            }
            writeEntry("", new JSONObject().put(DebugLogger.strings[22], s).put(DebugLogger.strings[20], Arrays.toString(Thread.currentThread().getStackTrace())).put(DebugLogger.strings[21], jsonArray));
        }
        catch (JSONException ex) {
            writeEntry("", new JSONObject());
        }
    }

    /**
     * Synchronized on the class so concurrent callers cannot interleave lines or race on the
     * shared counter and writer; the lock is reentrant, which the nested logMessage call below
     * relies on, since it re-enters this method on the same thread.
     */
    public synchronized static void writeEntry(final String s, final JSONObject jsonObject) {
        if (!Features.debugLogging) {
            return;
        }
        if (!DebugLogger.enabled) {
            return;
        }
        // Without a context from init there is no directory to open, so the entry is dropped
        // silently.
        if (DebugLogger.context == null) {
            return;
        }
        if (DebugLogger.writer == null) {
            try {
                Logger.infoRemote(DebugLogger.tag, DebugLogger.strings[1] + DebugLogger.context.getFilesDir().getAbsolutePath());
                final File file = new File(DebugLogger.context.getFilesDir().getAbsolutePath(), DebugLogger.strings[6]);
                // Append mode keeps entries from earlier runs, and new lines follow them.
                DebugLogger.writer = new OutputStreamWriter(new FileOutputStream(file, true), DebugLogger.strings[4]);
                System.out.println(DebugLogger.strings[10] + DebugLogger.writer + DebugLogger.strings[5] + file);
                // The session id is read before the nested logMessage, so that first entry already
                // carries it; writer is already set, so the nested writeEntry skips this opening
                // block and writes straight to the file.
                DebugLogger.sessionId = DebugLogger.session.getId();
                logMessage(DebugLogger.strings[3] + DebugLogger.sessionId);
            }
            catch (Exception ex) {
                // Any failure while opening is logged; if writer was never assigned, this entry is
                // dropped and the next call tries to open the file again.
                Logger.error(DebugLogger.tag, DebugLogger.strings[2], ex);
            }
        }
        if (DebugLogger.writer != null) {
            try {
                // The entry is pretty-printed with an indent of four and cut at a fixed separator;
                // each piece becomes one output line.
                final String[] split = jsonObject.toString(4).split(DebugLogger.strings[8]);
                for (int i = 0; i < split.length; ++i) {
                    final StringBuilder sb = new StringBuilder();
                    // A line is the prefix s, then session id, then sequence number, then a fixed
                    // separator, then the piece; for example, with an empty prefix, session 7 and
                    // sequence 12 the line starts with 712, as the two numbers are appended with
                    // nothing between them.
                    sb.append(s);
                    sb.append(DebugLogger.sessionId);
                    sb.append(DebugLogger.sequence);
                    sb.append(DebugLogger.strings[9]);
                    sb.append(split[i]);
                    final String string = sb.toString();
                    ++DebugLogger.sequence;
                    if (DebugLogger.writer != null) {
                        try {
                            // The counter has already advanced, so if this write fails and is
                            // ignored, that line's number does not appear in the file.
                            DebugLogger.writer.write(string + "\n");
                        }

                        catch (Exception ex3) {}
                    }
                }
                try {
                    // Flushed once per entry, after all its lines; flush errors are ignored.
                    DebugLogger.writer.flush();
                }
                catch (Exception ex4) {}
            }
            catch (JSONException ex2) {
                // Only toString(4) can throw JSONException here; the failure is logged with the
                // prefix and the entry.
                Logger.error(DebugLogger.tag, DebugLogger.strings[0] + s + DebugLogger.strings[7] + jsonObject, ex2);
            }
        }
    }

    // Reverses the XOR masking applied to stored string literals.
    private static String decode(String masked) {
        // Each character is XORed with one of five fixed values picked by its index modulo five,
        // so positions 0 and 5 share a value; the result is interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
