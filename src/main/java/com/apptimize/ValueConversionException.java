/*
 * Checked exception for a value that cannot be converted; it carries only a message.
 */
package com.apptimize;

public class ValueConversionException extends Exception {
    public ValueConversionException(String message) {
        super(message);
    }
}
