/*
 * Loads the stored device id on the caller's thread, then hands the registration to a background
 * task along with this registrar, the client and the context.
 */
package com.apptimize;

import android.content.Context;

// Registers the device's GUID with the server, under the app key.
public class GuidRegistrar {
    static final String TAG = GuidRegistrar.class.getSimpleName();
    final String appKey;
    final boolean offlineMode;
    private final ApiClient apiClient;

    public GuidRegistrar(String appKey, ApiClient apiClient, boolean offlineMode) {
        this.appKey = appKey;
        this.apiClient = apiClient;
        this.offlineMode = offlineMode;
    }

    public void register(Context context, SdkEnvironment env) {
        String guid = DeviceInfoUtils.loadStoredId(context, env);
        // Returns at once; the request runs on the shared cached pool.
        EventPriority.BACKGROUND.submit(new GuidRegistrationTask(this, apiClient, guid, context));
    }
}
