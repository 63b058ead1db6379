/*
 * A checked exception that carries only a message, passed unchanged to Exception.
 */
package com.apptimize;

public class ProtocolViolationException extends Exception {
    public ProtocolViolationException(String message) {
        super(message);
    }
}
