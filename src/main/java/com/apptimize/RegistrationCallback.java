package com.apptimize;

class RegistrationCallback {
    final ApiRegistrationTask task;

    RegistrationCallback(ApiRegistrationTask task) {
        this.task = task;
    }

    void onResponse(int status) {
        Logger.debug(GuidRegistrar.TAG, "GUID registration answered " + status);
    }

    void onError(Exception e) {
        Logger.warning(GuidRegistrar.TAG, "GUID registration failed", e);
    }
}
