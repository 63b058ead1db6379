/*
 * Tests how Activity lifecycle events under Robolectric reach AppStateListeners, the update
 * scheduler and the ActivityLifecycleHandler work queue through LifecycleCallbacks' tracker. Setup
 * waits until a config has given the variant manager a snapshot. Helpers read private fields, find
 * registered callbacks by type, build a listener that records launch, foreground and background
 * into heard, read the scheduler task's paused flag, and queue named work that also records into
 * heard. Tests drive an Activity through setup, pause, stop, restart and resume and compare the
 * order of heard.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Launch, background after the debounce, foreground, heard by the controller and the update scheduler.
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private TestApp app;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        app = new TestApp();
        app.server.setConfig("{\"\":4,\"sequence\":1}");
        app.setup();
        assertTrue(TestApp.until(() -> Apptimize.manager.getExperimentManager().getVariantManager().getSnapshot() != null));
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Reads a field declared on the owner's own class; inherited fields are not found and throw.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    private <T> T callbacks(Class<T> type) throws Exception {
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        for (Object callbacks : (List<Object>) field.get(app.app)) {
            if (type.isInstance(callbacks)) {
                return (T) callbacks;
            }
        }
        return null;
    }

    private AppStateListener spy() {
        return new AppStateListener() {
            @Override
            public void onLaunch(Activity activity) {
                heard.add("launch");
            }

            @Override
            public void onForeground(Activity activity) {
                heard.add("foreground");
            }

            @Override
            public void onBackground() {
                heard.add("background");
            }
        };
    }

    private static boolean schedulerPaused() throws Exception {
        // Reads the paused flag of the update scheduler's task, both private fields.
        return (Boolean) field(field(Apptimize.manager.getUpdateScheduler(), "task"), "paused");
    }

    /**
     * Queues work to run against an Activity, then drains the main looper; the work records its
     * name only when it actually runs.
     */
    private void queueWork(String name) throws Exception {
        callbacks(ActivityLifecycleHandler.class).runWithActivity(new BaseIdentified() {
            @Override
            public void apply(Activity activity) {
                heard.add(name);
            }
        });
        TestApp.idle();
    }

    @Test
    public void launchBackgroundAndForegroundReachTheControllerAndScheduler() throws Exception {
        callbacks(LifecycleCallbacks.class).tracker.addListener(spy());
        AtomicInteger processed = new AtomicInteger();
        Apptimize.addOnExperimentsProcessedListener(processed::incrementAndGet);
        // With no Activity yet, the queued work waits, nothing is heard and the scheduler stays
        // paused.
        queueWork("work");
        assertTrue(heard.isEmpty());
        assertTrue(schedulerPaused());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Launch is heard first, then the waiting work runs on the new Activity; the scheduler
        // resumes and experiments are processed.
        assertEquals(List.of("launch", "work"), heard);
        assertFalse(schedulerPaused());
        assertTrue(TestApp.until(() -> processed.get() > 0));

        // A stop is not heard at once: background comes only after the debounce, and it pauses the
        // scheduler.
        activity.pause().stop();
        assertEquals(2, heard.size());
        assertTrue(TestApp.until(() -> heard.contains("background")));
        assertTrue(schedulerPaused());

        int before = processed.get();
        // Returning is heard as foreground, resumes the scheduler and processes experiments again.
        activity.restart().resume();
        assertEquals(List.of("launch", "work", "background", "foreground"), heard);
        assertFalse(schedulerPaused());
        assertTrue(TestApp.until(() -> processed.get() > before));
    }

    // A stop and start within the debounce is no background; work queued with no Activity resumed waits for one;
    // a listener added late hears the current state.
    @Test
    public void debounceAndLateWork() throws Exception {
        ActivityTracker tracker = callbacks(LifecycleCallbacks.class).tracker;
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A listener added after launch hears launch straight away.
        tracker.addListener(spy());
        assertEquals(List.of("launch"), heard);
        activity.pause().stop();
        queueWork("late");
        activity.restart().resume();
        // The sleep outlasts the debounce. Since the Activity came back within it, neither
        // background nor foreground is heard, only the late work, which ran once an Activity
        // resumed.
        Thread.sleep(800);
        TestApp.idle();
        assertEquals(List.of("launch", "late"), heard);
        assertFalse(schedulerPaused());
    }

    // While the session cache holds the SDK off, the tracker's listeners hear nothing.
    @Test
    public void heldOffSessionSilencesTheListeners() throws Exception {
        ActivityTracker tracker = callbacks(LifecycleCallbacks.class).tracker;
        tracker.addListener(spy());
        ((SessionCache) field(tracker, "sessionCache")).setActive(true);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        Thread.sleep(800);
        TestApp.idle();
        // Neither launch nor background reaches the listener, and the scheduler stays paused
        // throughout.
        assertTrue(heard.isEmpty());
        assertTrue(schedulerPaused());
    }
}
