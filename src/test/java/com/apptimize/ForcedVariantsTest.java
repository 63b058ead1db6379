/*
 * Tests forcing variants through the Apptimize facade and through a server-sent list of ids. The
 * first test starts from VariablesTest.WINNER, where the greeting variable resolves to
 * "string/greeting". It then forces, adds, removes and clears ids, checking the current state's
 * forced set and the variable's value at each step. The second test polls a config whose list
 * names another device and then one naming this device's ClientId, checking that the session cache
 * becomes active only for the latter.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// No experiment can carry variants (blank key), so a forced id has no variant to enter, and while any id is
// forced the winners are not applied: the state empties until the forced ids are cleared.
@RunWith(RobolectricTestRunner.class)
public class ForcedVariantsTest {
    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void forcedIdsEvaluateTheStateAgainUntilCleared() throws Exception {
        app = new TestApp();
        app.server.setConfig(VariablesTest.WINNER);
        app.setup();
        ApptimizeVar<String> greeting = ApptimizeVar.createString("greeting", "Hello");
        assertTrue(TestApp.until(() -> "string/greeting".equals(Apptimize.getValue(greeting))));
        ExperimentManager store = Apptimize.manager.getExperimentManager();

        Apptimize.forceVariant(11);
        // Forcing is applied asynchronously, so the test waits until the current experiments hold
        // no variants; the variable then falls back to its default.
        assertTrue(TestApp.until(() -> store.getCurrentExperiments().getVariants().isEmpty()));
        assertEquals("Hello", Apptimize.getValue(greeting));
        assertEquals(Collections.singleton(11L), store.getCurrentState().getForcedIds());
        // Each force adds its id to the set and keeps those already forced.
        Apptimize.forceVariant(12);
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), store.getCurrentState().getForcedIds());
        Apptimize.unforceVariant(11);
        // Unforcing an id that was never forced leaves the set unchanged.
        Apptimize.unforceVariant(99);
        assertEquals(Collections.singleton(12L), store.getCurrentState().getForcedIds());

        Apptimize.clearForcedVariants();
        // With the set empty again, the winner applies once more and the variable returns to its
        // value.
        assertTrue(TestApp.until(() -> "string/greeting".equals(Apptimize.getValue(greeting))));
        assertTrue(store.getCurrentState().getForcedIds().isEmpty());
    }

    // The server's forced-ids list shares the blank key that holds a config's format, so only a config that
    // cannot be read names this device. A poll runs its config through SessionCache before it returns.
    @Test
    public void theServersForcedIdListStartsTheSessionOfThisDevice() throws Exception {
        app = new TestApp().setup();
        app.server.setConfig("{\"\":[\"other\"]}");
        ConfigSyncManager.instance.poll();
        // A list that does not name this device leaves the session cache inactive.
        assertFalse(Apptimize.sessionCache.isActive());
        app.server.setConfig("{\"\":[\"" + ClientId.get() + "\"]}");
        ConfigSyncManager.instance.poll();
        assertTrue(Apptimize.sessionCache.isActive());
    }
}
