/*
 * Robolectric tests of the attribute store behind the public Apptimize API. Each test starts a
 * TestApp and takes the ExperimentManager from the static Apptimize.manager. The tests check how
 * user, custom and session attributes and the customer user id are set, merged, cleared and kept
 * apart. One test drives a bare PropertyStore against a concurrent writer thread.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// User attributes and the customer user id.
@RunWith(RobolectricTestRunner.class)
public class AttributesTest {
    private TestApp app;
    private ExperimentManager manager;

    @Before
    public void start() throws Exception {
        app = new TestApp().setup();
        // The manager is read only after setup, from the static Apptimize.manager.
        manager = Apptimize.manager.getExperimentManager();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void attributesAndCustomerUserId() throws Exception {
        Apptimize.setUserAttribute("plan", "gold");
        Apptimize.setUserAttribute("age", 42);
        assertEquals("gold", Apptimize.getUserAttribute("plan"));
        // The int attribute comes back as the boxed Integer 42.
        assertEquals(42, Apptimize.getUserAttributes().get("age"));

        Map<String, Object> change = new HashMap<>();
        change.put("plan", "silver");
        // A null value in setUserAttributes removes that key, so only plan is left, now set to
        // silver.
        change.put("age", null);
        Apptimize.setUserAttributes(change);
        assertEquals(Collections.singletonMap("plan", "silver"), Apptimize.getUserAttributes());
        // updateAttributes writes to the custom namespace, not to the user attributes, as the read
        // through CUSTOM_ATTRIBUTES shows.
        Apptimize.updateAttributes(Collections.<String, Object>singletonMap("tier", 2));
        assertEquals(2, manager.getAttribute(AttributeKey.CUSTOM_ATTRIBUTES, "tier"));
        Apptimize.removeUserAttributes();
        assertTrue(Apptimize.getUserAttributes().isEmpty());

        String device = Apptimize.getDeviceId();
        String session = Apptimize.getSessionId();
        // A new customer user id clears the custom attribute tier but leaves the device id and
        // session id unchanged.
        Apptimize.setCustomerUserId("alice");
        assertEquals("alice", manager.getCustomerUserId());
        assertNull(manager.getAttribute(AttributeKey.CUSTOM_ATTRIBUTES, "tier"));
        assertEquals(device, Apptimize.getDeviceId());
        assertNotNull(session);
        assertEquals(session, Apptimize.getSessionId());
    }

    // Each namespace keeps its own keys; the session attributes are stored even when custom ones changed.
    @Test
    public void namespacesAreKeptApart() throws Exception {
        // refreshExperimentsWithListener is private, so it is reached through reflection. One call
        // sets both a custom and a session attribute named name.
        Method refresh = ExperimentManager.class.getDeclaredMethod("refreshExperimentsWithListener", Map.class,
                Map.class, BaseTask.class);
        refresh.setAccessible(true);
        refresh.invoke(manager, Collections.singletonMap("name", "custom"), Collections.singletonMap("name", "session"),
                new NoOpTask(manager));
        // The same key name now exists as a public user attribute and in the USER_ATTRIBUTES,
        // custom and session namespaces.
        Apptimize.setUserAttribute("name", "user");
        manager.setAttribute(AttributeKey.USER_ATTRIBUTES, "name", "userAttributes");
        assertEquals("custom", manager.getAttribute(AttributeKey.CUSTOM_ATTRIBUTES, "name"));
        assertEquals("session", manager.getAttribute(AttributeKey.SESSION_ATTRIBUTES, "name"));

        // removeUserAttributes clears only the public user attribute. The USER_ATTRIBUTES entry
        // survives, and three entries remain in all: custom, session and that one.
        Apptimize.removeUserAttributes();
        assertNull(Apptimize.getUserAttribute("name"));
        assertEquals("userAttributes", manager.getAttribute(AttributeKey.USER_ATTRIBUTES, "name"));
        assertEquals(3, manager.getAttributes().size());
    }

    // The store is read while another thread changes it.
    @Test
    public void storeIsReadWhileAnotherThreadChangesIt() throws Exception {
        PropertyStore store = new PropertyStore();
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                // Each step merges key k plus i, and every hundredth step clears the namespace
                // right after its merge. The last clear, at i = 19900, leaves keys k19901 to
                // k19999, which is the 99 asserted below.
                store.mergeProperties(AttributeKey.USER, Collections.<String, Object>singletonMap("k" + i, i));
                if (i % 100 == 0) {
                    store.removeMatching(AttributeKey.USER);
                }
            }
        });
        writer.start();
        // The main thread reads in a busy loop while the writer runs, so a read that throws under
        // concurrent change fails the test.
        while (writer.isAlive()) {
            store.filterByPrefix(AttributeKey.USER);
        }
        writer.join();
        assertEquals(99, store.filterByPrefix(AttributeKey.USER).size());
    }

    // The same id again keeps the attributes; another id, or none, clears the old user's.
    @Test
    public void onlyAnotherCustomerUserIdClearsAttributes() {
        Apptimize.setCustomerUserId("alice");
        Apptimize.updateAttributes(Collections.<String, Object>singletonMap("tier", 2));
        // Setting the same id again is not a change, so tier survives.
        Apptimize.setCustomerUserId("alice");
        assertEquals(2, manager.getAttribute(AttributeKey.CUSTOM_ATTRIBUTES, "tier"));
        // A null id counts as another id: it clears the custom attributes and the stored id.
        Apptimize.setCustomerUserId(null);
        assertNull(manager.getCustomerUserId());
        // The check uses the raw store key, which is the namespace prefix followed by the
        // attribute name.
        assertFalse(manager.getAttributes().containsKey(AttributeKey.CUSTOM_ATTRIBUTES.getPrefix() + "tier"));
    }
}
