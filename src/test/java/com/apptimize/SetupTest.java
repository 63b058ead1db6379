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

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private TestApp app;

    @After
    public void stop() {
        Apptimize.disable();
        app.stop();
    }

    static String guidPosted(StubServer server) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (StubServer.Request r : server.requests()) {
                if (r.method.equals("POST") && r.path.equals("/guid")) {
                    return r.body;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstStartRunsAndSecondStartReadsWhatItStored() throws Exception {
        app = new TestApp().setup();
        ExperimentManager first = Apptimize.manager.getExperimentStore();
        String body = guidPosted(app.server);
        assertTrue(body, body != null && body.contains("\"appKey\":\"key\""));
        ConfigProvider env = ConfigSyncManager.instance.parserContext;
        Apptimize.disable();
        assertTrue(first.shutdown);
        assertFalse(env.isEnabled());

        app.setup();
        assertFalse(Apptimize.manager.getExperimentStore().shutdown);
        assertFalse(Apptimize.manager.getExperimentStore() == first);
    }

    @Test
    public void badPropertiesAreRefused() throws Exception {
        app = new TestApp();
        Properties unknown = new Properties();
        unknown.setProperty("colour", "blue");
        Properties notANumber = new Properties();
        notANumber.setProperty("", "fast");
        for (Properties bad : new Properties[] {unknown, notANumber}) {
            try {
                app.setup(bad, new ApptimizeOptions());
                fail();
            } catch (ConfigException expected) {
            }
        }
        Properties tooShort = new Properties();
        tooShort.setProperty("", "1000");
        assertEquals(Long.valueOf(3000L), ApptimizeManager.getPollInterval(tooShort));
        assertEquals(Long.valueOf(3000L), ApptimizeManager.getSyncInterval(tooShort));
    }
}
