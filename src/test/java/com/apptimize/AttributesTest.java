package com.apptimize;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributesTest {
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
    public void explore() throws Exception {
        Apptimize.setUserAttribute("plan", "gold");
        Apptimize.setUserAttribute("age", 42);
        System.out.println("X1 " + Apptimize.getUserAttributes() + " plan=" + Apptimize.getUserAttribute("plan"));
        Map<String, Object> m = new HashMap<>();
        m.put("plan", "silver");
        m.put("age", null);
        Apptimize.setUserAttributes(m);
        System.out.println("X2 " + Apptimize.getUserAttributes());
        Apptimize.updateAttributes(m);
        System.out.println("X3 " + Apptimize.manager.getExperimentStore().getAttributes());
        Apptimize.removeUserAttributes();
        System.out.println("X4 " + Apptimize.getUserAttributes());
        System.out.println("X5 dev=" + Apptimize.getDeviceId() + " " + Apptimize.getDeviceId() + " sess=" + Apptimize.getSessionId());
        Apptimize.setCustomerUserId("alice");
        System.out.println("X6 cust=" + Apptimize.manager.getExperimentStore().getCustomerUserId() + " " + Apptimize.manager.getExperimentStore().getAttributes());
    }
}
