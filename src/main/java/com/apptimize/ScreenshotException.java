/*
 * A checked exception that carries only a message and no cause.
 */
package com.apptimize;

public class ScreenshotException extends Exception {
    public ScreenshotException(String message) {
        super(message);
    }
}
