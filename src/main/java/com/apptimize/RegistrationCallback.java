/*
 * Receives the outcome of a GUID registration and only logs it: the answered status as debug and a
 * failure as a warning.
 */
package com.apptimize;

class RegistrationCallback {
    RegistrationCallback(ApiRegistrationTask task) {
    }

    void onResponse(int status) {
        Logger.debug(GuidRegistrar.TAG, "GUID registration answered " + status);
    }

    void onError(Exception e) {
        Logger.warning(GuidRegistrar.TAG, "GUID registration failed", e);
    }
}
