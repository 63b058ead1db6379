/*
 * Pairing runs in a fixed order. connect opens a socket from the factory, and onOpen replays the
 * resume of the remembered activity. After that, each resume queues a ShowActivityTask on
 * EventPriority.SERIAL. While paired, showActivity runs a ScheduleTask whose
 * ScheduledReportRunnable captures the hierarchy and screen, and the result goes out through
 * sendMessage. connection and shownActivity are volatile because the UI thread, the serial queue
 * and the socket callbacks all touch them; every socket ending funnels into close.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The dashboard pairing: over the dashboard's web socket it reports the shown activity's view hierarchy,
// its screenshots and the address it was opened with, and it hands the preview data that the dashboard
// sends to the WysiwygManager. An activity opened at an address is the dashboard's request to pair.
class ReportManager extends ActivityCallbacks implements SocketSession.Listener {
    static final String TAG = ReportManager.class.getSimpleName();
    // The message-type key, the blank one the report tasks write.
    private static final String TYPE = "";
    private static final String PREVIEW = "preview";
    private static final String REPORT = "report";

    private final SdkEnvironment environment;
    private final SocketSessionFactory clientFactory;
    private final ActivityLifecycleHandler scheduler;
    private final WysiwygManager wysiwygManager;
    private final ImageCompressor compressor = new ImageCompressor();
    final ScheduledTask retryScheduler;
    private volatile SocketSession connection;
    /**
     * The activity last resumed or shown; the report runnables capture it, and reportScreen
     * compares against it by identity to drop stale screenshots.
     */
    volatile Activity shownActivity;
    JSONObject sessionInfo;
    String session;
    int lastScreenshotId;

    ReportManager(SdkEnvironment environment, SocketSessionFactory clientFactory, ActivityLifecycleHandler scheduler,
                  WysiwygManager wysiwygManager) {
        this.environment = environment;
        this.clientFactory = clientFactory;
        this.scheduler = scheduler;
        this.wysiwygManager = wysiwygManager;
        this.retryScheduler = new ScheduledTask(new ScheduleSecondaryTask(this, scheduler));
    }

    // Pairs with the dashboard at the address of the settings, if there is one.
    void connect() {
        final String address = environment.dashboardUrl;
        // An empty address counts as none: no socket is made and connection stays null, so a later
        // resume of an activity opened with an address tries again.
        if (address == null || address.isEmpty()) {
            Logger.info(TAG, "No dashboard address: not pairing");
            return;
        }
        session = String.valueOf(environment.getId());
        sessionInfo = new JSONObject(Collections.singletonMap("session", session));
        connection = clientFactory.create(URI.create(address), null, new ArrayList<Pair<String, String>>());
        // connection is assigned before connect(this) so that callbacks such as onOpen or onClose
        // already find it.
        connection.connect(this);
    }

    void close() {
        // Reading and clearing the field before closing lets concurrent senders see null at once,
        // and a second close then finds nothing to close.
        final SocketSession closing = connection;
        connection = null;
        if (closing != null) {
            closing.close();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        // When already paired, an address does not reconnect; it falls through and is reported as
        // a URI below.
        if (data != null && connection == null) {
            // the dashboard asks to pair: once open, onOpen shows the activity and reports its address
            shownActivity = activity;
            connect();
            return;
        }
        // Showing is queued on EventPriority.SERIAL rather than done on the calling thread; the
        // URI report is queued after it on the same queue.
        EventPriority.SERIAL.submit(new ShowActivityTask(this, activity));
        if (data != null) {
            EventPriority.SERIAL.submit(new UriReportTask(this, URI.create(data.toString())));
        }
    }

    void showActivity(Activity activity) {
        // Remembered even while unpaired or when null, so a later onOpen or report request
        // captures whatever was shown last.
        shownActivity = activity;
        if (activity != null && connection != null) {
            new ScheduleTask(this, scheduler).run();
        }
    }

    void submit(BaseTask task) {
        EventPriority.SERIAL.submit(task);
    }

    // The JSON trees of the tracked views of the activity; on the UI thread.
    JSONArray captureHierarchy(Activity activity) throws JSONException {
        final JSONArray trees = new JSONArray();
        // The search starts at the decor view, so every view in the window is reached; a null
        // factory finds no wrappers and yields an empty array.
        collectTrees(wysiwygManager.client.factory, activity.getWindow().getDecorView(), trees);
        return trees;
    }

    // The wrappers of the client's factory, which tracks the views of the last resumed activity.
    private void collectTrees(ViewWrapperFactory factory, View view, JSONArray trees) throws JSONException {
        // A tracked view's own JSON stands for its whole subtree, so descent stops there; e.g. a
        // decor view holding an untracked layout with two tracked buttons yields two trees.
        final ViewNode node = factory == null ? null : factory.getWrapper(view);
        if (node != null) {
            trees.put(node.toJson());
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTrees(factory, group.getChildAt(i), trees);
            }
        }
    }

    // What the activity shows, or null before it is laid out; on the UI thread.
    Bitmap captureScreen(Activity activity) {
        final View view = activity.getWindow().getDecorView();
        // An unmeasured view has zero size, and Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height, so null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses four bytes per pixel, so a 1080 by 1920 window needs 8,294,400 bytes,
        // about 8 MB.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Sends the screenshot; a screenshot of an activity that is no longer shown only if it is not onlyIfShown.
    void reportScreen(Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean onlyIfShown) {
        // A null bitmap is the not-yet-laid-out case from captureScreen; the identity check drops
        // a delayed capture once another activity has been shown.
        if (bitmap == null || (onlyIfShown && activity != shownActivity)) {
            return;
        }
        new ScreenshotUploadTask(this, bitmap, hierarchy).run();
    }

    JSONObject createScreenshotMessage(Bitmap bitmap, String session, int id, JSONArray hierarchy)
            throws ScreenshotException {
        // Compressing a recycled bitmap fails, so the caller gets a ScreenshotException it can
        // handle instead.
        if (bitmap.isRecycled()) {
            throw new ScreenshotException("The screenshot was recycled before it was sent");
        }
        final CompressedImage image = compressor.compress(bitmap, false);
        final Map<String, Object> message = new HashMap<String, Object>();
        message.put(TYPE, "screenshot");
        message.put("session", session);
        message.put("id", id);
        message.put("image", Base64.encodeToString(image.data.toByteArray(), Base64.NO_WRAP));
        if (hierarchy != null) {
            message.put("hierarchy", hierarchy);
        }
        return new JSONObject(message);
    }

    void sendMessage(JSONObject message) {
        // Reading the volatile field once keeps a concurrent close from nulling it between the
        // check and the send; with no connection the message is dropped silently.
        final SocketSession current = connection;
        if (current != null) {
            current.sendBinary(message.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void onOpen() {
        Logger.info(TAG, "Paired with the dashboard");
        // Replaying the resume goes straight to reporting: activity A, opened with a link, was
        // remembered before connect, and now, with connection set, the replay queues a
        // ShowActivityTask for A and then a UriReportTask for the link.
        onActivityResumed(shownActivity);
    }

    @Override
    public void onTextMessage(String text) {
        try {
            final JSONObject message = new JSONObject(text);
            final String type = message.optString(TYPE);
            if (PREVIEW.equals(type)) {
                // A preview without a data object makes getJSONObject throw, and the catch below
                // only logs it.
                wysiwygManager.apply(message.getJSONObject("data"));
            } else if (REPORT.equals(type)) {
                showActivity(shownActivity);
            }
        } catch (JSONException e) {
            Logger.warning(TAG, "Unreadable dashboard message", e);
        }
    }

    @Override
    public void onBinaryMessage(byte[] data) {
        onTextMessage(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public void onClose(int code, String reason) {
        Logger.info(TAG, "The dashboard closed the pairing: " + code + " " + reason);
        // Every way the socket ends clears connection, so the next resume of an activity opened
        // with an address pairs again.
        close();
    }

    @Override
    public void onFailure(int code, String reason) {
        Logger.warning(TAG, "Pairing with the dashboard failed: " + code + " " + reason);
        close();
    }

    @Override
    public void onError(Exception e) {
        Logger.warning(TAG, "Dashboard connection error", e);
        close();
    }
}
