/*
 * A checked exception that carries only a message and no cause.
 */
package com.apptimize;

public class UnsupportedDrawableException extends Exception {
    public UnsupportedDrawableException(String message) {
        super(message);
    }
}
