/*
 * Follows the path from a config to an Activity's views. start() serves a config through TestApp,
 * sets the library up and records accessed test ids and events in heard. path() and change()
 * address a view the way the config does, and config() wraps such actions in a single overrides
 * entry. The tests check three things: an Activity resumed after the config loads gets the
 * changes, unchanged matches are not applied again, and images come through ImageCache. Clicks
 * come back as events through the client's wrapper factory.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The state's visual changes reach the resumed Activity's views; clicks come back as events.
@RunWith(RobolectricTestRunner.class)
public class VisualChangesTest {
    /**
     * The views are built in code the same way every time, so one instance's views give paths that
     * match another instance's.
     */
    public static class TestActivity extends Activity {
        LinearLayout layout;
        TextView text;
        Button button;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            setContentView(layout = new LinearLayout(this));
            layout.addView(text = new TextView(this));
            layout.addView(button = new Button(this));
        }
    }

    private TestApp app;
    /**
     * Filled in arrival order by the listener from start(); the first test reads its fourth entry
     * as the click.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void stop() {
        app.stop();
    }

    // The view's path as the hierarchy reports it: the Activity's element, the decor view's, then child indices.
    static JSONArray path(View view) throws Exception {
        // The Activity's class name is taken first, because the loop below moves view up to the
        // root.
        String activity = view.getContext().getClass().getName();
        List<Object> elements = new ArrayList<>();
        // Each step puts the view's index in its parent at the front, so indices run from the root
        // down; for the text and the button the path ends with 0 and 1, their places in the
        // layout.
        for (; view.getParent() instanceof ViewGroup; view = (View) view.getParent()) {
            elements.add(0, new JSONObject().put("", ((ViewGroup) view.getParent()).indexOfChild(view)));
        }
        // After the loop, view is the root that has no ViewGroup parent, so its class name follows
        // the Activity's.
        elements.add(0, new JSONObject().put("", view.getClass().getName()));
        elements.add(0, new JSONObject().put("", activity));
        return new JSONArray(elements);
    }

    private static JSONObject change(View view, String property, Object value, long id) throws Exception {
        // id is the test id that listeners then hear in onTestAccessed when the change is applied.
        return new JSONObject().put("path", path(view)).put("property", property).put("value", value).put("id", id);
    }

    private static String config(int sequence, JSONObject... actions) throws Exception {
        // All actions share one group, which sits third in the single overrides entry after two
        // empty arrays.
        JSONObject group = new JSONObject().put("", new JSONArray(Arrays.asList(actions)));
        return new JSONObject().put("", 4).put("sequence", sequence)
                .put("overrides", new JSONArray().put(new JSONArray().put(new JSONArray()).put(new JSONArray()).put(group))).toString();
    }

    private static ApptimizeClient client(Application application) throws Exception {
        // The library's ApptimizeClient is found among the Application's registered lifecycle
        // callbacks, read through the framework's private field.
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        // get() throws when no ApptimizeClient is registered, which fails the test.
        return (ApptimizeClient) ((List<?>) field.get(application)).stream().filter(c -> c instanceof ApptimizeClient)
                .findFirst().get();
    }

    private ExperimentManager start(String config) throws Exception {
        app = new TestApp();
        app.server.setConfig(config);
        app.setup();
        ExperimentManager controller = Apptimize.manager.getExperimentManager();
        // Added after setup returns, so only what happens afterwards is recorded.
        controller.addEventListener(new EventListener() {
            @Override
            public void onTestAccessed(long testId) {
                heard.add("id " + testId);
            }

            @Override
            public void onEvent(String eventName, EventData eventType, Map<String, Object> eventData) {
                heard.add("event " + eventName);
            }
        });
        return controller;
    }

    // Gravity on the text and a grey (blank colour keys: r = g = b) on the button; the layout has no text colour.
    @Test
    public void changesReachTheResumedActivitysViews() throws Exception {
        // This model Activity exists before the library starts; it only supplies paths and the
        // original gravity.
        TestActivity model = Robolectric.buildActivity(TestActivity.class).setup().get();
        int gravity = model.text.getGravity();
        JSONObject grey = new JSONObject().put("", 0.5);
        // The last action has no property: it names clicks on the button as the event
        // buttonClicked.
        ExperimentManager controller = start(config(1, change(model.text, "textGravityEnd", Gravity.END, 11),
                change(model.button, "textColor", grey, 12), change(model.layout, "textColor", grey, 13),
                new JSONObject().put("path", path(model.button)).put("event", "buttonClicked")));
        assertTrue(TestApp.until(() -> !controller.getExperiments().isEmpty()));

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Masked with END because the gravity value also carries vertical bits.
        assertEquals(Gravity.END, activity.text.getGravity() & Gravity.END);
        // 0.5 of 255 truncates to 127 (0x7f) on each channel, with full alpha in front.
        assertEquals(0xff7f7f7f, activity.button.getCurrentTextColor());
        // Compared as a set, since the ids may be heard in any order; 13 is heard even though the
        // layout takes no text colour.
        assertEquals(new HashSet<>(Arrays.asList("id 11", "id 12", "id 13")), new HashSet<>(heard));
        // onBeforeEvent on the button's wrapper stands in for a click.
        client(app.app).factory.getWrapper(activity.button).onBeforeEvent();
        assertEquals("event buttonClicked", heard.get(3));

        // The new config keeps only the button's colour and carries a higher sequence than the
        // first.
        app.server.setConfig(config(2, change(model.button, "textColor", grey, 12)));
        assertTrue(ConfigSyncManager.instance.poll());
        // The dropped gravity change is undone on the live Activity, back to the model's value,
        // while the kept colour stays.
        assertTrue(TestApp.until(() -> activity.text.getGravity() == gravity));
        assertEquals(0xff7f7f7f, activity.button.getCurrentTextColor());
    }

    // Unchanged matches are not applied again; a state list of no states is set, one with states cannot be read
    // (its keys are all blank) and is skipped.
    @Test
    public void appliedOnlyWhenTheMatchesChange() throws Exception {
        // The server gives nothing; the groups are fed through changeSource instead.
        start("{}");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Backgrounds are set before applying, so the button's can be compared by identity
        // afterwards.
        activity.text.setBackgroundColor(0xff00ff00);
        activity.button.setBackgroundColor(0xff0000ff);
        Drawable buttonBackground = activity.button.getBackground();
        ApptimizeClient client = client(app.app);
        List<Object> applied = new ArrayList<>();
        // Records each apply, so the two refreshes with the same groups can be seen to apply once.
        client.getApplyListeners().add(applied::add);
        // A state list holding one entry with a single state; the text's list has no entries at
        // all.
        JSONArray states = new JSONArray().put(new JSONObject().put("", new JSONArray().put(1)));
        List<RuleGroup> groups = Collections.singletonList(RuleGroup.fromJson(new JSONObject().put("", new JSONArray()
                .put(change(activity.text, "background", new JSONObject().put("", new JSONArray()), 21))
                .put(change(activity.button, "background", new JSONObject().put("", states), 22)))));
        // refreshConfig now reads these groups instead of the server's.
        client.changeSource = () -> groups;
        client.refreshConfig();
        client.refreshConfig();
        // Applying is posted to the main looper, so it only happens on idle.
        TestApp.idle();
        assertEquals(1, applied.size());
        assertTrue(activity.text.getBackground() instanceof StateListDrawable);
        assertSame(buttonBackground, activity.button.getBackground());
    }

    // An image not cached yet stands as a transparent colour and is fetched; once cached it is the image.
    @Test
    public void imagesComeThroughTheCache() throws Exception {
        start("{}");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2×2 PNG encoded in memory, which the stub then serves at /image.png.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        app.server.serve("/image.png", png.toByteArray());
        List<URI> loaded = new CopyOnWriteArrayList<>();
        // The callback records each location once its bitmap is loaded; it runs off the test
        // thread, hence the CopyOnWriteArrayList.
        ImageCache cache = new ImageCache((location, bitmap, hash) -> loaded.add(location), app.app,
                EventPriority.executor, new NetworkPolicy(), new DownloadTracker());
        DrawableJsonConverter converter = DrawableJsonConverter.forContext(new ConverterContext(cache, app.app.getResources()));
        JSONObject image = new JSONObject().put("image", app.server.baseUrl() + "/image.png");
        assertTrue(converter.fromJson(image).build(null) instanceof ColorDrawable);
        assertTrue(TestApp.until(() -> !loaded.isEmpty()));
        // The image is loaded exactly once, under the URI of the URL asked for.
        assertEquals(Collections.singletonList(URI.create(image.getString("image"))), loaded);
        assertTrue(converter.fromJson(image).build(null) instanceof BitmapDrawable);
    }
}
