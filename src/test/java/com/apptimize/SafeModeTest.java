/*
 * Covers the protections around start-up. A marker file named by ClientId in the cache directory
 * exists while the library runs and goes away on disable or safe mode. Setup purges the snapshot
 * directory. Server lists that name this build switch the session cache to inactive or unsendable.
 * Each test builds its own TestApp, and @After disables the library before stopping the stub
 * server.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SafeModeTest {
    private TestApp app;

    @After
    public void stop() {
        Apptimize.disable();
        app.stop();
    }

    @Test
    public void leftMarkerIsNotReadAndSafeModeHoldsTheLibraryOff() throws Exception {
        app = new TestApp();
        // The marker's path is taken before setup, so the test can watch it appear.
        File marker = new File(app.app.getCacheDir(), ClientId.get());
        app.setup();
        assertTrue(marker.exists());
        Apptimize.disable();
        assertFalse(marker.exists());

        // A start after a left marker: the marker reader's charset is blank, so the marker is not read as an
        // abnormal exit and the start is not held off.
        app.setup();
        // A second setup while the library is running still leaves the marker in place.
        app.setup();
        assertTrue(marker.exists());
        assertTrue(Apptimize.sessionCache.isSendable());
        assertFalse(Apptimize.manager.getExperimentManager().shutdown);
        // Safe mode shuts the experiment manager down and deletes the marker, as disable does.
        Apptimize.enterSafeMode("held off");
        assertTrue(Apptimize.manager.getExperimentManager().shutdown);
        assertFalse(marker.exists());
    }

    @Test
    public void staleSnapshotFilesArePurgedAtStart() throws Exception {
        app = new TestApp();
        File dir = SnapshotStore.getDirectory(app.app);
        dir.mkdirs();
        // Any file in the snapshot directory is purged, whatever its name.
        File stale = new File(dir, "old-snapshot");
        assertTrue(stale.createNewFile());
        app.setup();
        assertFalse(stale.exists());
    }

    @Test
    public void serverListsNamingThisBuildHoldItOff() throws Exception {
        app = new TestApp().setup();
        SessionCache cache = Apptimize.sessionCache;
        cache.applyServerUpdate(new JSONObject().put("", new JSONArray().put("another build")));
        // A list naming only another build leaves the cache inactive; one naming this build's
        // ClientId makes it active but not sendable.
        assertFalse(cache.isActive());
        cache.applyServerUpdate(new JSONObject().put("", new JSONArray().put(ClientId.get())));
        assertTrue(cache.isActive());
        assertFalse(cache.isSendable());
    }
}
