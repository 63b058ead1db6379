/*
 * Routes log messages to android.util.Log and to LogHistory. Every public method only fixes a
 * level, an always flag and a remote flag, then hands them with the tag, message and optional
 * throwable to one of the two private log overloads. When DebugFlags.loggingEnabled is false, only
 * the Always variants get through, and they log under a fixed tag instead of the caller's. Remote
 * variants skip LogHistory but are otherwise handled the same way. Output to android logging is
 * filtered by the level set with setLogLevel unless loggingEnabled is on, and each level adds its
 * own prefix from the messages table.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

/**
 * Wrapper for Android logging.
 */
public class Logger {

    /**
     * Built by the static initializer. Entries 0 to 5 serve the overload without a throwable:
     * prefixes at 0, 1, 2, 4 and 5, and the fallback tag at 3. Entries 6 to 11 serve the overload
     * with a throwable: prefixes at 6 to 10, and the fallback tag at 11.
     */
    private static final String[] messages;
    public static boolean enabled;
    public static boolean flag;
    private static LogLevel logLevel;

    /**
     * Set the minimum level that messages will be sent to android logging.  This only applies to
     * messages sent to android logging.
     *
     * @param newLevel level to set
     */
    public static void setLogLevel(LogLevel newLevel) {
        // newLevel must not be null, because log reads logLevel.ordinal() whenever
        // DebugFlags.loggingEnabled is false and would then throw NullPointerException. While
        // loggingEnabled is true the level has no effect on filtering.
        logLevel = newLevel;
    }

    /**
     * Rebuilds the cause chain recursively, keeping each level's message but only its top stack
     * frame. For example, an exception with 20 frames caused by one with 5 frames becomes two
     * plain Throwables of one frame each. The original exception classes are not kept.
     */
    private static Throwable trimThrowable(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        Throwable returnedThrowable = new Throwable(
                throwable.getMessage(),
                trimThrowable(throwable.getCause()));
        // An empty trace stays empty, since reading element 0 would fail.
        if (throwable.getStackTrace().length == 0) {
            returnedThrowable.setStackTrace(new StackTraceElement[0]);
        } else {
            returnedThrowable.setStackTrace(new StackTraceElement[] { throwable.getStackTrace()[0] });
        }

        return returnedThrowable;
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static void debug(String tag, String msg) {
        log(LogLevel.DEBUG, false, false, tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        log(LogLevel.DEBUG, false, false, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        log(LogLevel.ERROR, false, false, tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        log(LogLevel.ERROR, false, false, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        log(LogLevel.INFO, false, false, tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        log(LogLevel.INFO, false, false, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        log(LogLevel.VERBOSE, false, false, tag, msg);
    }

    public static void warning(String tag, String msg) {
        log(LogLevel.WARNING, false, false, tag, msg);
    }

    public static void warning(String tag, String msg, Throwable tr) {
        log(LogLevel.WARNING, false, false, tag, msg, tr);
    }

    public static void debugAlways(String tag, String msg) {
        log(LogLevel.DEBUG, true, false, tag, msg);
    }

    public static void errorAlways(String tag, String msg) {
        log(LogLevel.ERROR, true, false, tag, msg);
    }

    public static void errorAlways(String tag, String msg, Throwable tr) {
        log(LogLevel.ERROR, true, false, tag, msg, tr);
    }

    public static void infoAlways(String tag, String msg) {
        log(LogLevel.INFO, true, false, tag, msg);
    }

    public static void infoAlways(String tag, String msg, Throwable tr) {
        log(LogLevel.INFO, true, false, tag, msg, tr);
    }

    public static void verboseAlways(String tag, String msg) {
        log(LogLevel.VERBOSE, true, false, tag, msg);
    }

    public static void warningAlways(String tag, String msg) {
        log(LogLevel.WARNING, true, false, tag, msg);
    }

    public static void warningAlways(String tag, String msg, Throwable tr) {
        log(LogLevel.WARNING, true, false, tag, msg, tr);
    }

    /* Remote Log functions take the same forms as standard log functions */


    public static void debugRemote(String tag, String msg) {
        log(LogLevel.DEBUG, false, true, tag, msg);
    }

    public static void debugRemote(String tag, String msg, Throwable tr) {
        log(LogLevel.DEBUG, false, true, tag, msg, tr);
    }

    public static void errorRemote(String tag, String msg) {
        log(LogLevel.ERROR, false, true, tag, msg);
    }

    public static void errorRemote(String tag, String msg, Throwable tr) {
        log(LogLevel.ERROR, false, true, tag, msg, tr);
    }

    public static void infoRemote(String tag, String msg) {
        log(LogLevel.INFO, false, true, tag, msg);
    }

    public static void infoRemote(String tag, String msg, Throwable tr) {
        log(LogLevel.INFO, false, true, tag, msg, tr);
    }

    public static void warningRemote(String tag, String msg) {
        log(LogLevel.WARNING, false, true, tag, msg);
    }

    public static void warningRemote(String tag, String msg, Throwable tr) {
        log(LogLevel.WARNING, false, true, tag, msg, tr);
    }

    public static void debugAlwaysRemote(String tag, String msg) {
        log(LogLevel.DEBUG, true, true, tag, msg);
    }

    public static void errorAlwaysRemote(String tag, String msg) {
        log(LogLevel.ERROR, true, true, tag, msg);
    }

    public static void errorAlwaysRemote(String tag, String msg, Throwable tr) {
        log(LogLevel.ERROR, true, true, tag, msg, tr);
    }

    public static void infoAlwaysRemote(String tag, String msg) {
        log(LogLevel.INFO, true, true, tag, msg);
    }

    public static void verboseAlwaysRemote(String tag, String msg) {
        log(LogLevel.VERBOSE, true, true, tag, msg);
    }

    public static void warningAlwaysRemote(String tag, String msg) {
        log(LogLevel.WARNING, true, true, tag, msg);
    }

    public static void warningAlwaysRemote(String tag, String msg, Throwable tr) {
        log(LogLevel.WARNING, true, true, tag, msg, tr);
    }

    /**
     * Records the message in the log history unless forceRemoteLog is set, and sends it to
     * android logging when logging is enabled or the level reaches the minimum level.
     */
    private static void log(LogLevel level, boolean forceEvenIfDisabled, boolean forceRemoteLog, String tag, String msg) {
       // With logging disabled, a call that is not forced returns here before anything is
       // recorded, so it leaves no LogHistory entry either.
       if (!DebugFlags.loggingEnabled)
       {
          if (!forceEvenIfDisabled)
          {
             return;
          }
          else
          {
             // Forced messages lose the caller's tag and use the fixed tag from the table.
             tag = messages[3];
          }
       }

        // Remote variants are not added to LogHistory. Every other call that passed the check
        // above is added, whatever the level filter below decides.
        if(!forceRemoteLog) {
            LogHistory.record(level.getTag(), tag, msg, null);
        }

        // A message passes when its level's ordinal is at least that of logLevel, so the
        // declaration order of LogLevel decides which levels count as more severe; loggingEnabled
        // bypasses the filter entirely.
        if ( DebugFlags.loggingEnabled || logLevel.ordinal() <= level.ordinal()) {
            switch (level) {
                case DEBUG:
                    Log.d(tag, messages[5] + msg);
                    break;
                case ERROR:
                    Log.e(tag, messages[4] + msg);
                    break;
                case INFO:
                    Log.i(tag, messages[1] + msg);
                    break;
                case VERBOSE:
                    Log.v(tag, messages[2] + msg);
                    break;
                case WARNING:
                    Log.w(tag, messages[0] + msg);
                    break;
            }
        }

    }

    /**
     * Records the message in the log history unless forceRemoteLog is set, and sends it to
     * android logging when logging is enabled or the level reaches the minimum level.
     */
    private static void log(LogLevel level, boolean forceEvenIfDisabled, boolean forceRemoteLog, String tag, String msg, Throwable tr) {
        if (!DebugFlags.loggingEnabled)
        {
           if (!forceEvenIfDisabled)
           {
              return;
           }
           else
           {
              tag = messages[11];
           }
        }

        // The throwable is cut down to one frame per cause, before it is recorded and printed,
        // only when logging is disabled (so this is a forced call) and SdkBootstrap reports active
        // calls.
        if(SdkBootstrap.hasActiveCalls() && !DebugFlags.loggingEnabled)
        {
           tr = trimThrowable(tr);
        }

        if(!forceRemoteLog) {
            LogHistory.record(level.getTag(), tag, msg, tr);
        }

        if (DebugFlags.loggingEnabled || logLevel.ordinal() <= level.ordinal()) {
            // Prefixes come from indexes 6 to 10, separate from those of the overload without a
            // throwable, so each table position serves only one overload.
            switch (level) {
                case DEBUG:
                    Log.d(tag, messages[8] + msg, tr);
                    break;
                case ERROR:
                    Log.e(tag, messages[7] + msg, tr);
                    break;
                case INFO:
                    Log.i(tag, messages[9] + msg, tr);
                    break;
                case VERBOSE:
                    Log.v(tag, messages[6] + msg, tr);
                    break;
                case WARNING:
                    Log.w(tag, messages[10] + msg, tr);
                    break;
            }
        }

    }

    // XOR with a repeating five-value key
    private static String decode(String encoded) {
        // XORs each character with the key selected by its index modulo 5; running decode again on
        // the result restores the input, and interning makes equal results share one String.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        // The array length must stay 12, since log reads indexes up to 11.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[12];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        messages = decoded;
        // Gives logLevel a value before any log call can read it, so filtering works before
        // setLogLevel is first called.
        Logger.logLevel = LogLevel.VERBOSE;
    }
}
