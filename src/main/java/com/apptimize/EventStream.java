/*
 * Public calls only post tasks to the environment's worker, and enqueue, post, save and
 * handlePostResponse change the batch and the scheduled flag on that worker thread, so they take
 * no lock. enqueue either posts a full batch at once or arms one delayed refresh, which comes back
 * onto the worker through ResetAndRefreshTask. post copies and clears the batch, opens the upload
 * and hands the connection to PostEntriesTask, whose answer comes back to handlePostResponse. The
 * static helpers let those task classes reach the private members.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The event stream: entries gather in a batch on the worker thread, and the batch is posted to the events address
// soon after its first entry, or at once when it is full. A post that fails keeps its entries for the next batch;
// entries that come while the SDK is disabled are kept and go out with the next batch.
class EventStream {
    private static final String TAG = EventStream.class.getSimpleName();
    /**
     * Wait between a batch's first entry and its post.
     */
    private static final long DELAY_MILLIS = 1000L;
    /**
     * Entry count at which enqueue posts without waiting.
     */
    private static final int BATCH_SIZE = 50;

    final SdkEnvironment environment;
    // The user id given while the SDK was disabled, under its storage key.
    final Map<String, String> pendingUserIds = new HashMap<String, String>();
    /**
     * Handed out through getLock for the task classes to synchronize on.
     */
    private final Object lock = new Object();
    private final AtomicReference<CountDownLatch> latch = new AtomicReference<CountDownLatch>();
    private final List<JSONObject> batch = new ArrayList<JSONObject>();
    /**
     * True while a delayed post is armed, so a batch arms at most one timer.
     */
    private boolean scheduled;
    /**
     * Sent as userId with each upload; set only through applyUserId.
     */
    private String userId;

    /**
     * Runs on a scheduler thread when the delay ends and only moves the work onto the worker, the
     * one thread that touches the batch.
     */
    private final Runnable postOnWorker = new Runnable() {
        @Override
        public void run() {
            environment.getWorker().execute(new ResetAndRefreshTask(EventStream.this));
        }
    };

    EventStream(SdkEnvironment environment) {
        this.environment = environment;
    }

    // Hands an entry to the stream; from any thread.
    void add(RequestBuilder<?, ?> builder) {
        // The entry is built and stored later on the worker, not on the caller's thread.
        environment.getWorker().execute(new EntryFlushTask(this, builder, null));
    }

    void setUserId(String userId) {
        environment.getWorker().execute(new UserIdUpdateTask(this, userId));
    }

    void prepare() {
        // Checks through the worker that the caller is on its thread.
        environment.getWorker().assertOnThread();
    }

    void enqueue(RequestBuilder<?, ?> builder, ResponseRecord record) {
        save(null, builder, record);
        // Example: the 50th entry posts the batch at once; the 1st to 49th arm one timer if none
        // is armed.
        if (batch.size() >= BATCH_SIZE) {
            post();
        } else if (!scheduled) {
            scheduled = true;
            // The timer is not cancelled when a full batch posts first; when it fires it posts
            // whatever has gathered since, or returns on an empty batch.
            EventPriority.scheduler.schedule(postOnWorker, DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    // Posts the batch on the worker thread; PostEntriesTask takes the answer.
    private void post() {
        // Cleared before the empty check, so the next entry arms a new timer in either case.
        scheduled = false;
        if (batch.isEmpty()) {
            return;
        }
        // Copies and then clears, so entries added after this point start a new batch.
        List<JSONObject> entries = new ArrayList<JSONObject>(batch);
        batch.clear();
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("userId", userId);
            body.put("anonymousId", environment.getUserIdentity().getAnonymousId());
            body.put("entries", new JSONArray(entries));
            // On a JSON error the connection stays null, and the entries are handled as a failed
            // post.
            connection = Persister.postBody(environment.serverUrl + "/events", body.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot build the entries upload", e);
        }
        // Runs in place on this thread, not submitted.
        new PostEntriesTask(this, entries, connection).run();
    }

    void handlePostResponse(List<?> entries, HttpURLConnection connection) {
        if (connection == null) {
            // A null connection means the post did not go out: the entries go back at the front,
            // ahead of newer ones, so their order is kept.
            batch.addAll(0, (List<JSONObject>) entries);
            return;
        }
        connection.disconnect();
    }

    /**
     * key and record are not used; a JSON error drops only this entry, after logging it.
     */
    void save(String key, RequestBuilder<?, ?> builder, ResponseRecord record) {
        try {
            batch.add(builder.build().toJson());
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot write the entry", e);
        }
    }

    static void prepare(EventStream host) {
        host.prepare();
    }

    /**
     * Posts whatever is batched, full or not.
     */
    static void refresh(EventStream host) {
        host.post();
    }

    static void applyUserId(EventStream host, String userId) {
        host.userId = userId;
    }

    static Object getLock(EventStream host) {
        return host.lock;
    }

    static AtomicReference<CountDownLatch> latchReference(EventStream host) {
        return host.latch;
    }
}
