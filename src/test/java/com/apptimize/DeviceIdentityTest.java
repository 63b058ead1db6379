/*
 * Tests device registration and the preference store under Robolectric. The first test runs the
 * full setup with a package version name and a lock the store cannot take. It finds the /guid POST
 * among the server's recorded requests and checks that writes are dropped and reads return their
 * defaults. The second test swaps a reachable ProcessLockFile into the store by reflection. It
 * checks that values, the stored GUID and the first-run and version-change flags persist, then
 * rebuilds the store's lock for later tests.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    /**
     * Sets a declared field of the given class by reflection, bypassing access checks; owner is
     * null for static fields, as in the flag resets below.
     */
    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @Test
    public void setupRegistersTheDeviceAndReadsDefaultsWhenTheLockFails() throws Exception {
        TestApp app = new TestApp();
        // The version name is set before setup so that the registration reads it.
        shadowOf(app.app.getPackageManager()).getInternalMutablePackageInfo(app.app.getPackageName()).versionName = "2.1";
        app.setup();
        try {
            StubServer.Request registration = null;
            // Polls the recorded requests up to 500 times at 10 ms, about five seconds, keeping
            // the last /guid request seen. If none arrives, registration stays null and the assert
            // below throws.
            for (int i = 0; i < 500 && registration == null; i++) {
                for (StubServer.Request r : app.server.requests()) {
                    if (r.path.equals("/guid")) {
                        registration = r;
                    }
                }
                Thread.sleep(10);
            }
            // The blank lock-file name names the files folder itself: the lock fails, the GUID's writing
            // is skipped, and the registration carries the app key and the device info, whose blank keys
            // leave its last entry, the app version. Skipped reads give the default.
            assertEquals("POST", registration.method);
            assertEquals("{\"appKey\":\"key\",\"device\":{\"\":\"2.1\"}}", registration.body);
            PreferenceStore store = PreferenceStore.getInstance();
            // The lock was not taken, so these writes do not persist and each read returns its
            // default.
            store.putBoolean(app.app, "flag", true);
            store.putLong(app.app, "count", 5L);
            store.putString(app.app, "name", "x");
            assertFalse(store.getBoolean(app.app, "flag", false));
            assertEquals(7L, store.getLong(app.app, "count", 7L));
            assertEquals("d", store.getString(app.app, "name", "d"));
            // No GUID was written, so none can be loaded.
            assertNull(DeviceInfoUtils.loadStoredId(app.app, null));
        } finally {
            app.stop();
        }
    }

    @Test
    public void storeKeepsValuesTheGuidAndTheVersionUnderALockItCanTake() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.init(new SdkEnvironment(new PropertyStore(), null));
        PreferenceStore store = PreferenceStore.getInstance();
        // This lock file has a real name in the files folder, so the store can create it and take
        // the lock.
        File lock = new File(context.getFilesDir(), "lock");
        set(store, PreferenceStore.class, "lockFile", new ProcessLockFile(lock));
        try {
            // Clearing first means the count read returns its default 7 before anything is
            // written.
            store.clear(context);
            assertEquals(7L, store.getLong(context, "count", 7L));
            store.putBoolean(context, "flag", true);
            store.putLong(context, "count", 5L);
            store.putString(context, "name", "x");
            assertTrue(store.getBoolean(context, "flag", false));
            assertEquals(5L, store.getLong(context, "count", 7L));
            assertEquals("x", store.getString(context, "name", "d"));
            // Taking the lock writes this process's id into the lock file.
            assertEquals(String.valueOf(android.os.Process.myPid()), new String(Files.readAllBytes(lock.toPath())));
            // The GUID is made once and found again.
            String guid = DeviceInfoUtils.loadStoredId(context, null);
            assertNotNull(guid);
            assertEquals(guid, DeviceInfoUtils.loadStoredId(context, null));
            // First run and version change are told from the stored version, which the first check stores.
            store.clear(context);
            // Both cached flags are reset by reflection before each check, so each round reads the
            // stored version afresh. The first round finds none, stores it and reports true; the
            // second finds it and reports false.
            for (boolean first : new boolean[] {true, false}) {
                set(null, DeviceInfoUtils.class, "isFirstRun", null);
                set(null, DeviceInfoUtils.class, "versionChanged", null);
                assertEquals(first, DeviceInfoUtils.checkFirstRun(context, null));
                assertEquals(first, DeviceInfoUtils.hasVersionChanged(context, null));
            }
        } finally {
            // Rebuilds the store's lock from the context, so later tests do not keep the lock set
            // here.
            store.initLockFile(context);
        }
    }
}
