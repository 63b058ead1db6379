/*
 * Tasks subclass this and supply run; the static ints are shared by all tasks, not held per
 * instance.
 */
package com.apptimize;

public abstract class BaseTask implements Runnable {
    public static int count;

    public static int mode;

    public static int controlFlag;

    public static int enabled;

    @Override
    public abstract void run();
}
