package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualChangesTest {
    public static class TestActivity extends Activity {
        TextView text;
        Button button;
        LinearLayout layout;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            layout = new LinearLayout(this);
            text = new TextView(this);
            button = new Button(this);
            layout.addView(text);
            layout.addView(button);
            setContentView(layout);
        }
    }

    private TestApp app;
    private final List<String> heard = new ArrayList<>();

    @After
    public void stop() {
        app.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // The view's path as the hierarchy reports it: the Activity's element, the decor view's, then child indices.
    private static JSONArray path(View view) throws Exception {
        List<Object> elements = new ArrayList<>();
        for (; view.getParent() instanceof ViewGroup; view = (View) view.getParent()) {
            elements.add(0, ((ViewGroup) view.getParent()).indexOfChild(view));
        }
        elements.add(0, view.getClass().getName());
        elements.add(0, TestActivity.class.getName());
        JSONArray path = new JSONArray();
        for (Object element : elements) {
            path.put(new JSONObject().put("", element));
        }
        return path;
    }

    private static JSONObject change(View view, String property, Object value, long id) throws Exception {
        return new JSONObject().put("path", path(view)).put("property", property).put("value", value).put("id", id);
    }

    private static String config(int sequence, JSONObject... actions) throws Exception {
        JSONObject group = new JSONObject().put("", new JSONArray(java.util.Arrays.asList(actions)));
        return new JSONObject().put("", 4).put("sequence", sequence)
                .put("overrides", new JSONArray().put(new JSONArray().put(new JSONArray()).put(new JSONArray()).put(group))).toString();
    }

    private static ApptimizeClient client(Application application) throws Exception {
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        for (Object callbacks : (List<?>) field.get(application)) {
            if (callbacks instanceof ApptimizeClient) {
                return (ApptimizeClient) callbacks;
            }
        }
        return null;
    }

    @Test
    public void changesReachTheResumedActivitysViews() throws Exception {
        TestActivity model = Robolectric.buildActivity(TestActivity.class).setup().get();
        JSONObject grey = new JSONObject().put("", 0.5);
        String first = config(1, change(model.text, "textGravityEnd", Gravity.END, 11), change(model.button, "textColor", grey, 12),
                new JSONObject().put("path", path(model.button)).put("event", "buttonClicked"),
                change(model.layout, "textColor", grey, 13));
        app = new TestApp();
        app.server.setConfig(first);
        app.setup();
        ExperimentManager controller = Apptimize.manager.getExperimentStore();
        controller.addEventListener(new EventListener() {
            @Override
            public void onTestAccessed(long testId) {
                heard.add("id " + testId);
            }

            @Override
            public void onEvent(String eventName, EventData eventType, java.util.Map<String, Object> eventData) {
                heard.add("event " + eventName);
            }
        });
        waitFor(() -> !controller.getExperiments().isEmpty());
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        System.out.println("HEARD " + heard + " gravity " + activity.text.getGravity() + " color " + Integer.toHexString(activity.button.getCurrentTextColor()));
        client(app.app).factory.getWrapper(activity.button).onBeforeEvent();
        System.out.println("HEARD " + heard);
        app.server.setConfig(config(2, change(model.button, "textColor", grey, 12)));
        assertTrue(ConfigSyncManager.instance.poll());
        waitFor(() -> controller.getExperiments().size() == 1 && ((RuleGroup) controller.getExperiments().get(0)).actions.size() == 1);
        TestApp.idle();
        System.out.println("HEARD " + heard + " gravity " + activity.text.getGravity() + " color " + Integer.toHexString(activity.button.getCurrentTextColor()));
    }
}
