/*
 * Keeps the user id that Mapper hashes and hands the visitor on to QueryRunner.
 */
package com.apptimize;

// The query that assigns the user to variants; its Mapper reads the user id.
class Pipeline extends QueryRunner {
    private final String userId;

    Pipeline(String sdkVersion, String userId, NodeVisitor visitor) {
        super(visitor);
        this.userId = userId;
    }

    String getUserId() {
        return userId;
    }
}
