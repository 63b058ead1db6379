/*
 * Tests that diagnostics recorded by EventRecorder reach the /events stream once per error code,
 * and that Logger honours the level set through ApptimizeOptions. Helpers read a recorder's
 * pending events by reflection, count Robolectric log lines with an exact message, and count a
 * text's occurrences across all posted event bodies. After each test the SDK is disabled and the
 * app is stopped.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private TestApp app;

    @After
    public void stop() {
        Apptimize.disable();
        app.stop();
    }

    // The diagnostics the recorder has taken, by code (each code is sent once).
    static Map<?, ?> recorded(EventRecorder recorder) throws Exception {
        // The field is private, so it is read by reflection; the returned map is the recorder's
        // own object, so later recording shows through it.
        Field field = EventRecorder.class.getDeclaredField("pendingEvents");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(recorder);
    }

    static int logged(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.msg.equals(msg) ? 1 : 0;
        }
        return n;
    }

    // How often the text stands in what the event stream posted to the stub server.
    private int posted(String text) {
        String events = "";
        for (StubServer.Request r : app.server.requests()) {
            events += r.path.equals("/events") ? r.body : "";
        }
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences even when the text ends the string. For example,
        // "a,x,x".split("x", -1) gives three pieces, which counts two. quote stops the text from
        // being read as a regex.
        return events.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void diagnosticsReachTheEventStreamOnce() throws Exception {
        app = new TestApp().setup();
        ExperimentManager manager = Apptimize.manager.getExperimentManager();
        // A recorder made before any listener keeps its message and hands it over once a listener
        // is set; setting the same listener twice still posts it only once.
        EventRecorder early = new EventRecorder();
        early.recordMessage("early");
        early.setListener(manager);
        early.setListener(manager);
        EventRecorder reporter = ConfigSyncManager.instance.environment.getErrorReporter();
        // Two errors under the same code: only the first error's message is posted.
        reporter.recordError(ErrorCode.STORAGE, new IOException("disk full"));
        reporter.recordError(ErrorCode.STORAGE, new IOException("disk full again"));
        reporter.recordMessage("a message");
        assertTrue(TestApp.until(() -> posted("\"message\":\"a message\"") == 1));
        assertEquals(1, posted("\"message\":\"early\""));
        assertEquals(1, posted("\"message\":\"disk full\""));
        assertEquals(0, posted("again"));
    }

    @Test
    public void loggerKeepsTheLevelTheOptionsSet() throws Exception {
        app = new TestApp().setup(new Properties(), new ApptimizeOptions().setLogLevel(ApptimizeOptions.LogLevel.WARNING));
        ShadowLog.clear();
        // At WARNING, the info line and the plain warning are not logged, while the error line is.
        // After the switch to DEBUG, the verbose line stays out and the debug line is logged.
        Logger.infoAlways("t", "info at warning");
        Logger.errorAlways("t", "error at warning");
        Logger.warning("t", "not forced");
        Logger.setLogLevel(ApptimizeOptions.LogLevel.DEBUG);
        Logger.verboseAlways("t", "verbose at debug");
        Logger.debugAlways("t", "debug at debug");
        assertEquals(0, logged("info at warning"));
        assertEquals(1, logged("error at warning"));
        assertEquals(0, logged("not forced"));
        assertEquals(0, logged("verbose at debug"));
        assertEquals(1, logged("debug at debug"));
    }
}
