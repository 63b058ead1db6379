/*
 * Receives the ActiveChanges once changes are applied; the client keeps a list of such listeners.
 */
package com.apptimize;

interface ApplyListener {
    void onChangesApplied(ApptimizeClient.ActiveChanges changes);
}
