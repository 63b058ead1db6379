/*
 * Tests the event and results upload paths against the server. Before each test, a saved
 * results-store state is written into the files folder's state file under EventStore's class name;
 * setup then runs and the test waits for the first config. The tests track events, apply a config
 * naming the /results address, and force a persister run. They then read the recorded /results and
 * /events posts as JSON to check counts, values, versions and enrollments, including after a
 * refused upload.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

// Events and results reach the server. No variant can come from a config (its blank keys), so each run
// starts from the results store's stored copy: one variant still collecting (11) and one finished (12).
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private TestApp app;
    private ExperimentManager manager;

    /**
     * Builds one variant's stored results wrapped in an object, using the id both as id and as the
     * name suffix, with the given counts and all other fields empty or zero.
     */
    private static String bundle(long id, String counts) {
        return "{\"\":{\"id\":" + id + ",\"experimentId\":1,\"experimentName\":\"checkout\",\"name\":\"v" + id
                + "\",\"counts\":" + counts + ",\"values\":{},\"participations\":0,\"mixedParticipations\":0}}";
    }

    @Before
    public void start() throws Exception {
        app = new TestApp();
        // Variant 11 is active with no counts and variant 12 is finished with two "open" counts,
        // at version 1; lastVersion 0 is what the first upload reports.
        String snapshot = "{\"active\":[" + bundle(11, "{}") + "],\"finished\":[" + bundle(12, "{\"open\":2}")
                + "],\"version\":1}";
        JSONObject stored = new JSONObject().put("snapshot", new JSONObject(snapshot)).put("lastVersion", 0);
        Files.write(new File(app.app.getFilesDir(), "state").toPath(),
                new JSONObject().put(EventStore.class.getName(), stored.toString()).toString().getBytes("UTF-8"));
        app.setup();
        manager = Apptimize.manager.getExperimentManager();
        // Waits until the sync manager has received its first config, so every test starts from a
        // synced state.
        assertTrue(TestApp.until(() -> ConfigSyncManager.instance.received));
    }

    @After
    public void stop() {
        app.stop();
    }

    // The config naming the results address arrives after the events.
    private void applyConfig() throws Exception {
        // The config's results URL points at this server's /results path; the wait ends once the
        // manager has a current state.
        app.server.setConfig("{\"\":4,\"sequence\":1,\"urls\":[\"" + app.server.baseUrl() + "/results\"]}");
        ConfigSyncManager.instance.poll();
        assertTrue(TestApp.until(() -> manager.getCurrentState() != null));
    }

    private List<JSONObject> posts(String path) {
        List<JSONObject> posts = new ArrayList<>();
        for (StubServer.Request r : app.server.requests()) {
            try {
                if (r.path.equals(path)) {
                    posts.add(new JSONObject(r.body));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return posts;
    }

    /**
     * Forces the persister to run now and waits for at least count results posts, returning the
     * count-th one, counting from 1.
     */
    private JSONObject upload(int count) throws Exception {
        manager.persister.scheduleNow();
        assertTrue(TestApp.until(() -> posts("/results").size() >= count));
        return posts("/results").get(count - 1);
    }

    /**
     * Sums the entries of all /events posts, since one post can batch several events.
     */
    private int entries() {
        int n = 0;
        for (JSONObject post : posts("/events")) {
            n += post.optJSONArray("entries").length();
        }
        return n;
    }

    @Test
    public void eventsAndResultsReachTheServer() throws Exception {
        Apptimize.track("purchase");
        Apptimize.track("cart", Collections.<String, Object>singletonMap("size", 3));
        Apptimize.track("purchase", null);
        Apptimize.track("revenue", 9.99);
        Apptimize.setDouble("level", 4);
        applyConfig();
        assertTrue(TestApp.until(() -> manager.eventLogger.hasPending()));

        JSONObject sent = upload(1);
        JSONObject results = sent.getJSONObject("results");
        JSONObject active = results.getJSONArray("active").getJSONObject(0).getJSONObject("");
        JSONObject counts = active.getJSONObject("counts");
        // purchase counts twice, the call with null attributes included, cart once, and revenue as
        // its value 9.99; the value set through setDouble lands in values instead of counts.
        assertEquals(3, counts.length());
        assertEquals(2, counts.getInt("purchase"));
        assertEquals(1, counts.getInt("cart"));
        assertEquals(9.99, counts.getDouble("revenue"), 0);
        assertEquals(4, active.getJSONObject("values").getInt("level"));
        assertEquals(1, results.getJSONArray("finished").length());
        assertEquals(0, sent.getLong("lastVersion"));
        // The five calls above give five entries, sent in fewer than five posts; the second entry
        // is the cart event, carrying its size attribute.
        assertTrue(TestApp.until(() -> entries() == 5));
        assertTrue(posts("/events").size() < 5);
        assertEquals(3, posts("/events").get(0).getJSONArray("entries").getJSONObject(1).getJSONObject("").getInt("size"));

        // The next upload reports the first upload's version as its lastVersion and no longer
        // carries the finished variant.
        JSONObject next = upload(posts("/results").size() + 1);
        assertEquals(results.getLong("version"), next.getLong("lastVersion"));
        assertEquals(0, next.getJSONObject("results").getJSONArray("finished").length());
        // the enrollments of the taken upload are not sent again
        JSONArray taken = sent.getJSONArray("enrollments");
        assertTrue(taken.length() > 0);
        for (int i = 0; i < taken.length(); i++) {
            assertFalse(next.getJSONArray("enrollments").toString().contains(taken.get(i).toString()));
        }
        // a buffer takes events from its creation on
        new EventBuffer().addEvent(new TrackedEvent());
    }

    @Test
    public void refusedUploadLeavesResultsPending() throws Exception {
        // Every POST is answered with 500 until the status is reset.
        app.server.setPostStatus(500);
        applyConfig();
        assertTrue(TestApp.until(() -> manager.eventLogger.hasPending()));
        Apptimize.track("purchase");
        Apptimize.track("share");
        JSONObject refused = upload(posts("/results").size() + 1);
        assertTrue(TestApp.until(() -> posts("/events").size() == 1));
        Thread.sleep(200); // the refusals are answered

        app.server.setPostStatus(200);
        Apptimize.track("purchase");
        JSONObject sent = upload(posts("/results").size() + 1);
        // The refused upload was not taken, so lastVersion is still 0 and the finished variant is
        // sent again.
        assertEquals(0, sent.getLong("lastVersion"));
        assertEquals(1, sent.getJSONObject("results").getJSONArray("finished").length());
        // the refused enrollments go out again (a record logged meanwhile may follow them)
        assertTrue(refused.getJSONArray("enrollments").length() > 0);
        String resent = sent.getJSONArray("enrollments").toString();
        for (int i = 0; i < refused.getJSONArray("enrollments").length(); i++) {
            assertTrue(resent.contains(refused.getJSONArray("enrollments").get(i).toString()));
        }
        assertTrue(TestApp.until(() -> posts("/events").size() == 2));
        // The second /events post holds three entries: the two refused events and the new
        // purchase.
        assertEquals(3, posts("/events").get(1).getJSONArray("entries").length());
    }
}
