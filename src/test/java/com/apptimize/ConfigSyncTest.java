/*
 * Robolectric tests of ConfigSyncManager against TestApp's stub server. Each test sets a config,
 * triggers a poll, and checks the VariantManager snapshot, the sequence number, the winner and
 * instant-update info, and how often the processed listener ran. They cover storing and reporting
 * a config, how the sequence number and restrictions decide what is evaluated, and a poller that
 * repeats, stops when the environment is disabled and keeps the state when the server is gone.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The blanks leave a config its format under the key "" and experiments whose rules, variants, features and
// config share that key, so none has variants: values come from winner and instant-update groups, and a condition
// is undetermined (without "") or refused with its config (with it).
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    /**
     * The winnerId 11 is what later shows up as the experiment id of the requirement value hello.
     */
    private static final String GROUP_A = "{'name':'Winner A','winner':true,'winnerId':11,'requirements':[{'type':'string','':'hello'}]}";
    private static final String A = "{'':4,'sequence':1,'experiments':[{'':{'timeoutMs':1}}],'variantGroups':[" + GROUP_A + "]}";
    /**
     * B has sequence 2, repeats group A and adds an instant update with id 22 and the requirement
     * value bye, so two groups are reported after it.
     */
    private static final String B = "{'':4,'sequence':2,'experiments':[{'':[]},{}],'flags':[{}],'overrides':[[[],null,{'':[]}]],"
            + "'variantGroups':[" + GROUP_A + ",{'name':'Update B','instantUpdate':true,'instantUpdateId':22,"
            + "'requirements':[{'type':'string','':'bye'},{'type':'list','group':{'':[]}}]}]}";
    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    private boolean poll(String config) {
        // Configs are written with single quotes so they fit in Java literals and are turned into
        // JSON by swapping in double quotes, so no value in them may contain a single quote.
        app.server.setConfig(config.replace('\'', '"'));
        return ConfigSyncManager.instance.poll();
    }

    private static VariantManager state() {
        return Apptimize.manager.getExperimentManager().getVariantManager();
    }

    private static long sequence() {
        // The current event's version carries the config's sequence number, as the checks after
        // each poll show.
        return state().getCurrentEvent().getVersion();
    }

    // The stub first answers {}, which lacks the format: the SDK starts with no state. The first poll is awaited,
    // so that it does not overlap the test's own.
    private void start() throws Exception {
        app = new TestApp().setup();
        // Waiting for received keeps the startup poll from overlapping the test's own poll.
        assertTrue(TestApp.until(() -> ConfigSyncManager.instance.received));
    }

    @Test
    public void configsArePolledEvaluatedStoredAndReported() throws Exception {
        AtomicInteger processed = new AtomicInteger();
        start();
        // The listener counts evaluated configs, so each evaluating poll can be awaited by its
        // count.
        Apptimize.addOnExperimentsProcessedListener(processed::incrementAndGet);
        assertTrue(poll(A));
        assertTrue(TestApp.until(() -> processed.get() == 1));
        // The snapshot maps hello to 11, the winnerId of GROUP_A.
        assertEquals(Collections.singletonMap("hello", 11L), state().getSnapshot().getExperimentIds());
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> infos = Apptimize.getInstantUpdateOrWinnerInfo();
        assertEquals(Long.valueOf(11), infos.get("Winner A").getWinnerId());
        assertEquals(1, infos.size());

        assertTrue(poll(B));
        assertTrue(TestApp.until(() -> processed.get() == 2));
        // Sequence 2 confirms that B, not A, is now in force.
        assertEquals(2, sequence());
        assertEquals(new HashSet<>(Arrays.asList("hello", "bye")), state().getSnapshot().getVariants().keySet());
        assertEquals(2, state().getSnapshot().getFeatures().size());
        infos = Apptimize.getInstantUpdateOrWinnerInfo();
        assertEquals(Long.valueOf(22), infos.get("Update B").getInstantUpdateId());
        assertEquals(2, infos.size());
        // No variant can parse: nothing is enrolled or timed.
        assertTrue(Apptimize.getTestInfo().isEmpty());
        assertTrue(Apptimize.getTimedAttributes().isEmpty());

        // An unknown format leaves the previous state in force.
        ExperimentState before = state().getSnapshot();
        // assertSame checks that the snapshot is the very same object, not an equal copy, and the
        // unchanged count of 2 shows no listener ran.
        assertTrue(poll("{'':5,'sequence':3}"));
        TestApp.idle();
        assertSame(before, state().getSnapshot());
        assertEquals(2, processed.get());

        // A second start finds the stored state while the server still answers in the unknown format.
        app.setup();
        assertTrue(TestApp.until(() -> state().getSnapshot() != null));
        // Sequence 2 and the same group names show that the stored state found is the one from B.
        assertEquals(2, sequence());
        assertEquals(infos.keySet(), Apptimize.getInstantUpdateOrWinnerInfo().keySet());
    }

    @Test
    public void sequenceAndTargetingDecideWhatIsEvaluated() throws Exception {
        start();
        // An override shared by every config below; on its own it yields one feature.
        String override = "'overrides':[[[],null,{'':[]}]]";
        assertTrue(poll("{'':4,'sequence':1," + override + "}"));
        assertEquals(1, state().getSnapshot().getFeatures().size());
        // The same sequence again is stored, not evaluated.
        String restricted = override + ",'restrictions':[{}]";
        // The result is not asserted here; the unchanged feature count shows the added restriction
        // was not evaluated under the repeated sequence 1.
        poll("{'':4,'sequence':1," + restricted + "}");
        assertEquals(1, state().getSnapshot().getFeatures().size());
        // A global restriction that is undetermined turns the override off.
        poll("{'':4,'sequence':2," + restricted + "}");
        // The feature count falls from one to zero, which is the override being turned off.
        assertEquals(0, state().getSnapshot().getFeatures().size());
        // A condition with anything under "" is refused with its config, and so is format 3.
        ExperimentState before = state().getSnapshot();
        poll("{'':4,'sequence':3,'restrictions':[{'':'AND'}]}");
        poll("{'':3,'sequence':4}");
        // Both later configs are refused, so the snapshot stays the same object and the sequence
        // stays at 2 rather than 3 or 4.
        assertSame(before, state().getSnapshot());
        assertEquals(2, sequence());
    }

    private long gets() {
        // Counts GET requests to the root path, which the poll count in the next test relies on.
        return app.server.requests().stream().filter(r -> r.method.equals("GET") && r.path.equals("/")).count();
    }

    @Test
    public void pollRepeatsWhileEnabledAndAFailedPollKeepsTheState() throws Exception {
        start();
        ConfigSyncManager sync = ConfigSyncManager.instance;
        SdkEnvironment env = sync.environment;
        app.server.setConfig(A.replace('\'', '"'));
        // setup keeps the interval at 3000 ms or more; the manager itself repeats at any interval.
        sync = new ConfigSyncManager(env, new ApiClient(env), sync.resultsHandler, state(), Collections.singletonList(""), 50);
        sync.start();
        // At a 50 ms interval, four GETs arrive quickly, and the config's sequence 1 is applied.
        assertTrue(TestApp.until(() -> gets() >= 4));
        assertEquals(1, sequence());
        env.enabled = false;
        // The first pause lets any poll already in flight finish. The request count is then taken,
        // and no GET may arrive during the further 150 ms, three intervals.
        Thread.sleep(300);
        long polled = gets();
        Thread.sleep(150);
        assertEquals(polled, gets());

        app.server.stop();
        env.enabled = true;
        // With the server stopped, one retry is run directly on the test thread while the
        // environment is enabled.
        new PollRetryTask(sync, env).run();
        env.enabled = false;
        // The failed poll leaves received false and the snapshot unchanged: sequence 1, with hello
        // as its only variant.
        assertFalse(sync.received);
        assertEquals(1, sequence());
        assertEquals(Collections.singleton("hello"), state().getSnapshot().getVariants().keySet());
    }
}
