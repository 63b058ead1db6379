package com.apptimize;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Properties;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private TestApp app;

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        app = new TestApp().setup(new Properties(), new ApptimizeOptions().setLogLevel(ApptimizeOptions.LogLevel.VERBOSE));
        assertNotNull(Apptimize.manager);
        Thread.sleep(2000);
        TestApp.idle();
        for (StubServer.Request r : app.server.requests()) {
            System.out.println("REQ " + r.method + " " + r.path + " " + r.body);
        }
        System.out.println("DEVICE " + Apptimize.getDeviceId());
        System.out.println("FILES " + java.util.Arrays.toString(app.app.getFilesDir().list()));
        System.out.println("=== second start");
        app = new TestApp().setup(new Properties(), new ApptimizeOptions().setLogLevel(ApptimizeOptions.LogLevel.VERBOSE));
        Thread.sleep(1500);
        TestApp.idle();
        System.out.println("DEVICE " + Apptimize.getDeviceId());
        Properties bad = new Properties();
        bad.setProperty("colour", "blue");
        try { Apptimize.setup(app.app, "key", bad, new ApptimizeOptions()); System.out.println("BAD accepted"); }
        catch (ConfigException e) { System.out.println("BAD refused " + e); }
        Apptimize.disable();
        System.out.println("shutdown " + Apptimize.manager.getExperimentStore().shutdown);
        Thread.sleep(500);
        TestApp.idle();
    }
}
