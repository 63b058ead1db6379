package com.apptimize;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private TestApp app;

    @Before
    public void start() throws Exception {
        app = new TestApp().setup();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void setupBuildsAndStartsTheLibrary() throws Exception {
        assertNotNull(Apptimize.manager);
        Thread.sleep(2000);
        for (StubServer.Request r : app.server.requests()) {
            System.out.println("REQ " + r.method + " " + r.path + " " + r.body);
        }
    }
}
