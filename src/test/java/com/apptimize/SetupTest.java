/*
 * Checks setup's life cycle and its property checks. Setup leads to one config GET on the stub
 * server. Disable shuts down both the experiment manager and the environment. A second setup
 * builds a new manager and makes a second GET. Unknown property names and non-numeric values throw
 * ConfigException, while a too-short interval comes back raised.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private TestApp app;

    @After
    public void stop() {
        Apptimize.disable();
        app.stop();
    }

    private long configGets() {
        // Counts only GETs to the root path, which is where these tests expect the config fetch to
        // land.
        return app.server.requests().stream().filter(r -> r.method.equals("GET") && r.path.equals("/")).count();
    }

    @Test
    public void setupStartsDisableStopsAndASecondSetupStartsAgain() throws Exception {
        app = new TestApp().setup();
        // until() is needed because the fetch finishes off the test thread.
        assertTrue(TestApp.until(() -> configGets() == 1));
        ExperimentManager first = Apptimize.manager.getExperimentManager();
        SdkEnvironment env = ConfigSyncManager.instance.environment;
        Apptimize.disable();
        assertTrue(first.shutdown);
        assertFalse(env.isEnabled());

        app.setup();
        assertFalse(Apptimize.manager.getExperimentManager().shutdown);
        assertTrue(TestApp.until(() -> configGets() == 2));
    }

    @Test
    public void badPropertiesAreRefused() throws Exception {
        app = new TestApp();
        Properties unknown = new Properties();
        unknown.setProperty("colour", "blue");
        Properties notANumber = new Properties();
        notANumber.setProperty("", "fast");
        // Both bad sets must throw; fail() catches a setup that accepted one.
        for (Properties bad : new Properties[] {unknown, notANumber}) {
            try {
                app.setup(bad, new ApptimizeOptions());
                fail();
            } catch (ConfigException expected) {
            }
        }
        Properties tooShort = new Properties();
        tooShort.setProperty("", "1000");
        // A value of 1000 comes back as 3000 from both the poll and the sync interval getters.
        assertEquals(Long.valueOf(3000L), ApptimizeManager.getPollInterval(tooShort));
        assertEquals(Long.valueOf(3000L), ApptimizeManager.getSyncInterval(tooShort));
    }
}
