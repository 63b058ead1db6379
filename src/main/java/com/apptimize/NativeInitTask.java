package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends BaseTask
{
    private static final String[] STRINGS = {
        decode(""),
        decode("")
    };

    /**
     * Method the class is wrapping
     */
    final Method initNative;

    /**
     * Minimum address of the art library
     */
    final long libArtStart;

    /**
     * Maximum address of the art library
     */
    final long libArtEnd;

    /**
     * Minimum address of the art compiler library
     */
    final long libArtCompilerStart;

    /**
     * Maximum address of the art compiler library
     */
    final long libArtCompilerEnd;

    /**
     * Minimum address of the crash report library
     */
    final long libCrashReportStart;

    /**
     * Maximum address of the crash report library
     */
    final long libCrashReportEnd;

    /**
     * Full class name (java identifier) of the callback class that will be called from native code
     */
    final String callbackClassName;

    /**
     * Method name (java identifier) in the callback class that will be called from native code
     */
    final String callbackMethodName;

    /**
     * Full class name (java identifier) of the native logger class that will be called from native code
     */
    final String nativeLoggerClassName;

    /**
     * Method name (java identifier) in the native logger class that will be called from native code
     */
    final String nativeLoggerMethodName;

    /**
     * SDK on which the app is targeted
     */
    final int targetSdkVersion;

    final UnsafeOffsets unsafeOffsets;
    final NativeLoader owner;
    final boolean enableQALogs;

    /**
     * Wrapper for a native initialization method
     * @param initNative Method that is being wrapped
     */
    NativeInitTask(NativeLoader owner, Method initNative, long libArtStart, long libArtEnd,
                   long libArtCompilerStart, long libArtCompilerEnd,
                   long libCrashReportStart, long libCrashReportEnd,
                   String callbackClassName, String callbackMethodName,
                   String nativeLoggerClassName, String nativeLoggerMethodName,
                   int targetSdkVersion,
                   UnsafeOffsets unsafeOffsets, boolean enableQALogs)
    {
        int count = TaskCounter.count;
        this.owner = owner;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
        if (BaseTask.mode != 0)
        {
            count++;
            TaskCounter.count = count;
        }
    }

    @Override
    public void run()
    {
        try
        {
            NativeLoader.initResult = (Integer) initNative.invoke(null,
                                                libArtStart, libArtEnd,
                                                libArtCompilerStart, libArtCompilerEnd,
                                                libCrashReportStart, libCrashReportEnd,
                                                callbackClassName, callbackMethodName,
                                                owner.nativeContext, nativeLoggerClassName, nativeLoggerMethodName, targetSdkVersion,
                                                unsafeOffsets.objectOffset, unsafeOffsets.classOffset, unsafeOffsets.arrayBaseOffset,
                                                unsafeOffsets.arrayIndexScale, unsafeOffsets.addressSize,
                                                enableQALogs, NativeConfig.flags());

        }
        catch(IllegalAccessException e)
        {
            owner.services.getErrorReporter().logError(NativeLoader.TAG, STRINGS[1], Logger.getStackTraceString(e));
        }
        catch(InvocationTargetException e)
        {
            owner.services.getErrorReporter().logError(NativeLoader.TAG, STRINGS[0], Logger.getStackTraceString(e));
        }
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
