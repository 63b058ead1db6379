/*
 * Robolectric tests of Apptimize.runTest with an ApptimizeTest subclass whose methods append their
 * names to a StringBuilder, so the order of everything that ran can be asserted as one string. One
 * test starts the SDK on VariablesTest's WINNER config and calls runTest with several variant
 * names. The other checks that an exception thrown by a baseline reaches the caller unchanged.
 */
package com.apptimize;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Nothing in a config becomes a code block (its type is the blank that boolean variables also have), so a
// test run by its name alone gets its baseline; the named variant runs when runTest names it.
@RunWith(RobolectricTestRunner.class)
public class CodeBlockTestsTest {
    private TestApp app;

    public static class Checkout extends ApptimizeTest {
        final StringBuilder ran = new StringBuilder();

        @Override
        public void baseline() {
            ran.append("baseline ");
        }

        public void variation1() {
            ran.append("variation1 ");
        }

        public void variation2() {
            ran.append("variation2 ");
        }

        /**
         * Although this is a named method, naming it still runs the baseline, as the expected
         * string shows.
         */
        public void checked() throws Exception {
            ran.append("checked ");
        }

        public void failing() {
            // runTest must let this exception through; the test checks both its type and its
            // message.
            throw new IllegalStateException("variant failed");
        }
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theNamedVariantRunsAndTheBaselineOtherwise() throws Exception {
        app = new TestApp();
        // The config is set on the stub server before setup, so the SDK's first fetch gets it.
        app.server.setConfig(VariablesTest.WINNER);
        app.setup();
        // Waits for the config's variable to appear, so runTest sees the loaded state rather than
        // an empty one.
        assertTrue(TestApp.until(() -> Apptimize.manager.getExperimentManager().getVariable("/checkout") != null));
        Checkout test = new Checkout();
        Apptimize.runTest(test, "checkout", "variation1");
        Apptimize.runTest(test, "checkout", "variation2");
        // The state's value under the test's key is a string variable, not a chosen variant.
        Apptimize.runTest("checkout", test);
        // A name with no matching method runs the baseline.
        Apptimize.runTest(test, "checkout", "missing");
        Apptimize.runTest(test, "checkout", "checked");
        // Two named variations run, then the baseline three times: for the name-only call, for
        // missing and for checked.
        assertEquals("variation1 variation2 baseline baseline baseline ", test.ran.toString());
        try {
            Apptimize.runTest(test, "checkout", "failing");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("variant failed", e.getMessage());
        }
    }

    @Test
    public void aFailingBaselineReachesTheApp() throws Exception {
        app = new TestApp().setup();
        try {
            // The baseline's unchecked exception must not be swallowed by runTest; fail catches
            // the case where nothing was thrown.
            Apptimize.runTest("nothing chosen", new ApptimizeTest() {
                @Override
                public void baseline() {
                    throw new UnsupportedOperationException("baseline failed");
                }
            });
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("baseline failed", e.getMessage());
        }
    }
}
