/*
 * Checks that the library runs without its native hook layer. Setup logs once that hooks are
 * unavailable and still leaves the experiment manager running. A ReflectiveHookInstaller pointed
 * at NativeLoader records an error and does not throw.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class NativeHooksTest {
    private TestApp app;

    @After
    public void stop() {
        // Each test sets the library up, so it is disabled here before its stub server goes.
        Apptimize.disable();
        app.stop();
    }

    @Test
    public void libraryStartsWithHooksUnavailable() throws Exception {
        ShadowLog.clear();
        app = new TestApp().setup();
        // Exactly one such line is expected: a second would mean the check ran twice in one setup.
        assertEquals(1, DiagnosticsTest.logged("Native hooks unavailable; views are tracked without setter hooks"));
        assertFalse(Apptimize.manager.getExperimentManager().shutdown);
    }

    @Test
    public void hookInstallerFailsSoftWithoutTheNativeClass() throws Exception {
        app = new TestApp().setup();
        SdkEnvironment env = ConfigSyncManager.instance.environment;
        ReflectiveHookInstaller hooker = new ReflectiveHookInstaller(NativeLoader.class, env);
        // The hook attempt must not throw; its failure shows only as a LOGGED_ERROR on the
        // environment's error reporter.
        hooker.hook(TextView.class.getMethod("setText", CharSequence.class), 0, false);
        assertTrue(DiagnosticsTest.recorded(env.getErrorReporter()).containsKey(ErrorCode.LOGGED_ERROR));
        // initialize reports failure with false rather than an exception.
        assertFalse(hooker.initialize(app.app, false));
    }
}
