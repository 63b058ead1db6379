/*
 * Each constant pairs a namespace with its dotted prefix, and getUnqualifiedKey strips that prefix
 * from a stored key.
 */
package com.apptimize;

/**
 * The namespaces of the attribute store; a stored key is the prefix followed by the name.
 */
public enum AttributeKey {
    DEFAULT("default."),
    USER("user."),
    CUSTOM_ATTRIBUTES("custom."),
    SESSION_ATTRIBUTES("session."),
    STORED_ATTRIBUTES("stored."),
    PARTICIPATION("participation."),
    USER_ATTRIBUTES("userAttributes."),
    USER_EVENTS("userEvents."),
    USER_VALUES("userValues."),
    USER_STATE("userState.");

    private final String prefix;

    AttributeKey(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getUnqualifiedKey(String key) {
        // USER gives "id" for "user.id" and null for "custom.id", a key of another namespace; a
        // null key throws.
        return key.startsWith(this.prefix) ? key.substring(this.prefix.length()) : null;
    }
}
