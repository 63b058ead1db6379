/*
 * Immutable pair of a user id and an anonymous id, set once in the constructor and read through
 * getters; neither is checked for null.
 */
package com.apptimize;

// The ids the SDK knows this user and this device by.
public class UserIdentity {
    private final String userId;
    private final String anonymousId;

    public UserIdentity(String userId, String anonymousId) {
        this.userId = userId;
        this.anonymousId = anonymousId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAnonymousId() {
        return anonymousId;
    }
}
