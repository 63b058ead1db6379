/*
 * Callbacks for an experiment being entered or left, with the reason given for leaving.
 */
package com.apptimize;

public interface UnenrollmentListener {
    void onUnenrolled(Experiment experiment, Apptimize.UnenrollmentReason reason);

    void onEnrolled(Experiment experiment);
}
