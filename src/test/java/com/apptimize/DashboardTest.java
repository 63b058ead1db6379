/*
 * Tests the dashboard pairing path under Robolectric. An Activity opened with a view intent
 * carrying a pair address makes ReportManager open a socket session and send hierarchy, address
 * and screenshot reports. It then applies binary preview messages to the Activity's views and
 * drops its connection when the socket closes. Helpers poll the main looper until a condition
 * holds, find a registered lifecycle callback by type, build a ReportManager over a
 * RecordingSession, and assemble WebSocket frames by hand. The session and previews fields are
 * per-test state: the RecordingSession and the overridden client fill them in, and the tests read
 * them back.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.DashboardStub;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Its content is a LinearLayout holding a TextView and then a Button; the tests rely on that
     * child order when they take the TextView at index 0 as a preview target.
     */
    public static class PairedActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.addView(new TextView(this));
            layout.addView(new Button(this));
            setContentView(layout);
        }
    }

    /**
     * Polls the condition for up to ten seconds. Each turn advances the main looper by 10 ms,
     * running what falls due, and sleeps 10 ms of real time so that main-thread tasks and other
     * threads both progress. The final assert fails the test if the deadline passes first.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the Application's private list of registered ActivityLifecycleCallbacks by reflection
     * and returns the first one of the given type, or null when none matches.
     */
    static <T> T registered(Class<T> type) {
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        for (Object callback : callbacks) {
            if (type.isInstance(callback)) {
                return type.cast(callback);
            }
        }
        return null;
    }

    /**
     * Records what the code under test does with a socket. Binary sends are decoded as UTF-8 into
     * sent, raw frames go to frames, and close only sets a flag. connect just stores the listener,
     * so the tests can check whether a connection was made and which object listens to it. sent is
     * a copy-on-write list, so the test thread can poll it while sends happen.
     */
    static class RecordingSession implements SocketSession {
        final List<String> sent = new CopyOnWriteArrayList<>();
        final List<byte[]> frames = new ArrayList<>();
        Listener listener;
        boolean closed;

        public Listener getListener() {
            return listener;
        }

        public void connect(Listener listener) {
            this.listener = listener;
        }

        public void sendBinary(byte[] data) {
            sent.add(new String(data, StandardCharsets.UTF_8));
        }

        public void sendFrame(byte[] frame) {
            frames.add(frame);
        }

        public void close() {
            closed = true;
        }
    }

    private final RecordingSession session = new RecordingSession();
    /**
     * Each entry holds the target Activity and the preview data the client was asked to apply, in
     * call order.
     */
    private final List<Object[]> previews = new CopyOnWriteArrayList<>();

    // A ReportManager of its own over a recorded session, whose client records the preview data it is to apply.
    private ReportManager pairedReportManager(Activity activity) {
        ActivityLifecycleHandler handler = registered(ActivityLifecycleHandler.class);
        SdkEnvironment env = new SdkEnvironment(new PropertyStore(), null);
        ApptimizeClient client = new ApptimizeClient(Apptimize.manager.getExperimentManager(), handler, env,
                RuntimeEnvironment.getApplication()) {
            @Override
            void applyWysiwygData(Activity target, JSONObject data) {
                previews.add(new Object[]{target, data});
            }
        };
        // The connection factory ignores its uri, config and headers and always returns this
        // test's session, so every connection the manager opens lands in the recorder.
        ReportManager reports = new ReportManager(env, (uri, config, headers) -> session, handler,
                new WysiwygManager(client, handler));
        // With no dashboard URL set yet, a resume opens no connection and the listener stays null.
        // After the URL is set, a second resume makes the manager connect and register itself as
        // the listener; the address is never dialled, since the factory only returns the recorder.
        reports.onActivityResumed(activity);
        assertNull(session.listener);
        env.dashboardUrl = "ws://127.0.0.1:1";
        reports.onActivityResumed(activity);
        assertEquals(reports, session.listener);
        return reports;
    }

    private static Activity requestActivity() {
        Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse("app://pair/7"));
        // laid out before it is resumed, so that the screen can be captured once paired
        ActivityController<PairedActivity> controller = Robolectric.buildActivity(PairedActivity.class, request)
                .create().start().visible();
        // Idling 20 ms lets the posted layout passes run while the Activity is visible but not yet
        // resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return controller.resume().get();
    }

    /**
     * Builds one final, unmasked WebSocket frame: the first byte is FIN (0x80) ORed with the
     * opcode, and the second holds the payload length directly, so payloads must stay under 126
     * bytes. For example, frame(9, "hi") gives 0x89, 0x02, 'h', 'i', a ping.
     */
    private static byte[] frame(int opcode, String payload) {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) (0x80 | opcode);
        frame[1] = (byte) data.length;
        System.arraycopy(data, 0, frame, 2, data.length);
        return frame;
    }

    @Test
    public void anActivityOpenedAtAnAddressPairsAndReports() throws Exception {
        DashboardStub dashboard = new DashboardStub();
        TestApp app = new TestApp().setup(new Properties(),
                new ApptimizeOptions().setDashboardUrl("ws://127.0.0.1:" + dashboard.port()));
        try {
            // An ordinary Activity opened without a pair address leaves the report manager with no
            // connection.
            Robolectric.buildActivity(PairedActivity.class).setup();
            TestApp.idle();
            ReportManager reports = registered(ReportManager.class);
            assertNull(ReflectionHelpers.getField(reports, "connection"));

            Activity activity = requestActivity();
            // The pairing Activity makes the manager connect to the dashboard server; the test
            // waits for at least three messages and parses each one as JSON.
            await(() -> dashboard.received().size() >= 3);
            List<JSONObject> messages = new ArrayList<>();
            for (byte[] frame : dashboard.received()) {
                messages.add(new JSONObject(new String(frame, StandardCharsets.UTF_8)));
            }
            // the blank keys of the hierarchy report leave only its last value, the session
            assertTrue(messages.stream().anyMatch(m -> m.optJSONObject("") != null
                    && m.optJSONObject("").has("session")));
            assertTrue(messages.stream().anyMatch(m -> m.optString("").equals("app://pair/7")));
            // The first screenshot report is numbered 1 and carries both the image and the view
            // hierarchy.
            assertTrue(messages.stream().anyMatch(m -> m.optString("").equals("screenshot") && m.optInt("id") == 1
                    && m.has("image") && m.has("hierarchy")));
            // a binary preview is applied to the Activity's views
            LinearLayout layout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            TextView text = (TextView) layout.getChildAt(0);
            // The change targets the TextView by its path in the view tree and sets its gravity to
            // END. The wait below masks for the END bits only, since gravity also holds vertical
            // bits.
            JSONObject change = new JSONObject().put("path", VisualChangesTest.path(text))
                    .put("property", "textGravityEnd").put("value", Gravity.END);
            dashboard.sendBinary(new JSONObject().put("", "preview")
                    .put("data", new JSONObject().put("actions", new JSONArray().put(change))).toString());
            await(() -> (text.getGravity() & Gravity.END) == Gravity.END);
            // the stand-in closes the connection: the pairing ends
            dashboard.close();
            // Once the socket is closed, the manager's private connection field goes back to null.
            await(() -> ReflectionHelpers.getField(reports, "connection") == null);
        } finally {
            app.stop();
        }
    }

    @Test
    public void dashboardFramesReachTheActivityAndCloseThePairing() throws Exception {
        TestApp app = new TestApp().setup();
        try {
            Activity activity = requestActivity();
            ReportManager reports = pairedReportManager(activity);
            // A binary message that is not JSON is ignored and does not close the session.
            reports.onBinaryMessage("not json".getBytes(StandardCharsets.UTF_8));
            assertFalse(session.closed);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Three frames back to back, decoded in order from one stream: a binary preview
            // message, a ping carrying "hi", and a close with an empty payload.
            stream.write(frame(2, "{\"\":\"preview\",\"data\":{\"color\":1}}"));
            stream.write(frame(9, "hi"));
            stream.write(frame(8, ""));
            new WebSocketFrameCodec(session).decode(new FrameInputStream(new ByteArrayInputStream(stream.toByteArray())));
            // The ping is answered with a pong, 0x8A being FIN with opcode 10, and the close frame
            // closes the session.
            assertEquals((byte) 0x8A, session.frames.get(0)[0]);
            assertTrue(session.closed);
            // The preview is applied asynchronously, so the test waits. It reaches the paired
            // Activity with the message's data object as its data.
            await(() -> previews.size() == 1);
            assertEquals(activity, previews.get(0)[0]);
            assertEquals(1, ((JSONObject) previews.get(0)[1]).getInt("color"));

            // After the close the manager sends nothing, so this message never reaches the
            // session.
            reports.sendMessage(new JSONObject());
            assertEquals(0, session.sent.size());
        } finally {
            app.stop();
        }
    }

    @Test
    public void aRecycledScreenshotIsTakenAgain() throws Exception {
        TestApp app = new TestApp().setup();
        try {
            Activity activity = requestActivity();
            ReportManager reports = pairedReportManager(activity);
            reports.shownActivity = activity;
            Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            recycled.recycle();
            // A recycled bitmap is not sent: nothing goes out at once, but the manager takes the
            // screenshot again and later sends a single screenshot report, numbered 1.
            reports.reportScreen(activity, recycled, null, false);
            assertEquals(0, session.sent.size());
            await(() -> session.sent.size() == 1);
            assertTrue(session.sent.get(0).contains("screenshot"));
            assertEquals(1, reports.lastScreenshotId);
        } finally {
            app.stop();
        }
    }
}
