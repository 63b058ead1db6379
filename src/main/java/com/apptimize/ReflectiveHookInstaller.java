/*
 * Implements MethodHooker by calling static methods that it finds by reflection on a target class
 * given at construction. initialize must run first: it looks up a four-argument static method and
 * stores it, then calls a second static method, which takes two Strings, with a description and a
 * source of ReflectInvoker, and returns that method's Boolean result. hook then calls the stored
 * method with the declaring class, an int field read from the Method object, the Method itself and
 * an index. Failures are logged through the environment's error reporter instead of being thrown;
 * unhook and shutdown do nothing.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveHookInstaller implements MethodHooker
{
    private Class<?> targetClass;
    private SdkEnvironment config;
    private Method hookMethod;
    private static final String logTag;
    private static final String[] lookupStrings;
    
    /**
     * Uses ClassInspector to read an int field, named by table entry 8, from the Method object; it
     * throws if the field is missing or cannot be accessed.
     */
    private static int getMethodFlags(final Method method) throws NoSuchFieldException, IllegalAccessException {
        return ClassInspector.readIntField(method, ReflectiveHookInstaller.lookupStrings[8]);
    }
    
    // A NoSuchMethodException raised inside the hook method is passed on to the caller
    private void installHook(final Class<?> declaringClass, final int methodFlags, final Method method, final int hookIndex) throws NoSuchMethodException {
        try {
            // The call is static, so the receiver is null, and the arguments must match the
            // (Class, int, Object, int) signature looked up in initialize; hookMethod is null
            // until initialize has found it.
            ReflectiveHookInstaller.this.hookMethod.invoke(null, declaringClass, methodFlags, method, hookIndex);
        }
        catch (IllegalAccessException ex) {
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[12], Logger.getStackTraceString(ex));
        }
        catch (InvocationTargetException ex2) {
            // Every other exception from the target method is only logged, so installHook returns
            // normally.
            final Throwable cause = ex2.getCause();
            if (cause instanceof NoSuchMethodException) {
                throw (NoSuchMethodException) cause;
            }
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[13], Logger.getStackTraceString(ex2));
        }
    }
    
    @Override
    public void hook(final Method method, final int hookIndex, final boolean flag) {
        try {
            ReflectionAccess.enable(ReflectiveHookInstaller.this.config);
            this.installHook(method.getDeclaringClass(), getMethodFlags(method), method, hookIndex);
        }
        catch (NoSuchMethodException ex) {
            // This also catches the NoSuchMethodException that installHook rethrows, so no
            // exception leaves hook.
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[10], Logger.getStackTraceString(ex));
        }
        catch (NoSuchFieldException ex2) {
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[9], Logger.getStackTraceString(ex2));
        }
        catch (IllegalAccessException ex3) {
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[11], Logger.getStackTraceString(ex3));
        }
    }
    
    /**
     * Always reports support and availability; whether the installer is ready depends instead on
     * initialize returning true.
     */
    @Override
    public boolean isSupported() {
        return true;
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }
    
    @Override
    public void shutdown() {
    }
    
    @Override
    public String getVersion() {
        return null;
    }
    
    @Override
    public boolean initialize(final Context context, final boolean flag) {
        try {
            // getMethod finds only public methods, inherited ones included, and the parameter
            // types must match exactly.
            ReflectiveHookInstaller.this.hookMethod = ReflectiveHookInstaller.this.targetClass.getMethod(ReflectiveHookInstaller.lookupStrings[2], Class.class, Integer.TYPE, Object.class, Integer.TYPE);
        }
        catch (NoSuchMethodException ex) {
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[7], Logger.getStackTraceString(ex));
            return false;
        }
        try {
            ReflectInvoker.invoke(null, null, null, null, null, null, null, null, null, null);
            final String classDescription = ClassInspector.describe(ReflectInvoker.class);
            final String classSource = ClassInspector.resolve(ReflectiveHookInstaller.this.config, ReflectInvoker.class);
            // A null source is recorded as a message and logged, and initialization fails.
            if (classSource == null) {
                ReflectiveHookInstaller.this.config.getErrorReporter().recordMessage(ReflectiveHookInstaller.lookupStrings[1]);
                ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[4], "");
                return false;
            }
            // The second method's return value is cast to Boolean and becomes the result of
            // initialize.
            return (Boolean) ReflectiveHookInstaller.this.targetClass.getMethod(ReflectiveHookInstaller.lookupStrings[6], String.class, String.class).invoke(null, classDescription, classSource);
        }
        catch (NoSuchMethodException ex2) {
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[5], Logger.getStackTraceString(ex2));
            return false;
        }
        catch (IllegalAccessException ex3) {
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[3], Logger.getStackTraceString(ex3));
            return false;
        }
        catch (InvocationTargetException ex4) {
            ReflectiveHookInstaller.this.config.getErrorReporter().logError(ReflectiveHookInstaller.logTag, ReflectiveHookInstaller.lookupStrings[0], Logger.getStackTraceString(ex4));
            return false;
        }
    }
    
    public ReflectiveHookInstaller(final Class<?> targetClass, final SdkEnvironment config) {
        super();
        this.targetClass = targetClass;
        this.config = config;
    }
    
    @Override
    public void unhook(final Method method) {
    }
    
    static {
        // Decode the XOR-obfuscated string table
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        final int[] key = { 11, 52, 27, 16, 14 };
        lookupStrings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            lookupStrings[n] = new String(chars).intern();
        }
        // The log tag is the simple class name and is shared by every error logged here.
        logTag = ReflectiveHookInstaller.class.getSimpleName();
    }
}
