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

    @Test
    public void diagnosticsReachTheEventStreamOnce() throws Exception {
        app = new TestApp().setup();
        ExperimentManager manager = Apptimize.manager.getExperimentStore();
        EventRecorder early = new EventRecorder();
        early.recordEvent(ErrorCode.VALUE_MISMATCH);
        early.recordEvent(ErrorCode.SERIAL_MISMATCH);
        early.setListener(manager);
        early.setListener(manager);
        EventRecorder reporter = ConfigSyncManager.instance.parserContext.getErrorReporter();
        reporter.recordError(ErrorCode.STORAGE, new IOException("disk full"));
        reporter.recordError(ErrorCode.STORAGE, new IOException("disk full again"));
        reporter.recordMessage("a message");
        reporter.logError("tag", "hook failed", "stack");
        Map<?, ?> early2 = recorded(early);
        assertTrue(early2.containsKey(ErrorCode.VALUE_MISMATCH) && early2.containsKey(ErrorCode.SERIAL_MISMATCH));
        Map<?, ?> taken = recorded(reporter);
        assertTrue(taken.containsKey(ErrorCode.MESSAGE) && taken.containsKey(ErrorCode.LOGGED_ERROR));
        assertTrue(taken.get(ErrorCode.STORAGE).toString(), taken.get(ErrorCode.STORAGE).toString().contains("disk full")
                && !taken.get(ErrorCode.STORAGE).toString().contains("again"));
    }

    @Test
    public void loggerKeepsTheLevelTheOptionsSet() throws Exception {
        app = new TestApp().setup(new Properties(), new ApptimizeOptions().setLogLevel(ApptimizeOptions.LogLevel.WARNING));
        ShadowLog.clear();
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
