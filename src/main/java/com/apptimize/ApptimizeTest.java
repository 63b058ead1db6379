/*
 * A test the app subclasses; each subclass must implement baseline().
 */
package com.apptimize;

public abstract class ApptimizeTest {
    public abstract void baseline();
}
