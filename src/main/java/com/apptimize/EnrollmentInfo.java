/*
 * Immutable triple of longs, read directly through package-visible final fields.
 */
package com.apptimize;

// A test enrollment to report: the test's id, revision and phase.
class EnrollmentInfo {
    final long id;
    final long revision;
    final long phase;

    EnrollmentInfo(long id, long revision, long phase) {
        this.id = id;
        this.revision = revision;
        this.phase = phase;
    }
}
