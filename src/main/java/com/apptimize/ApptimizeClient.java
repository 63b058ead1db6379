/*
 * Links the experiment controller to on-screen views through small interfaces held in fields:
 * changeSource pulls experiments, changeTracker says whether they changed, activeChanges stores
 * them, and listener sends enrollment ids and event names back. Each resume builds a new
 * ViewWrapperFactory and root wrapper for the Activity's decor view, then runs ApplyChangesTask.
 * Controller updates are posted to the main thread as a ConfigRefreshTask. Actions are split into
 * a path and entries and put into the trie at an increasing version, after which synchronize
 * updates the tracked tree.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The client of visual changes: it tracks the views of each resumed Activity and applies to them the visual
// changes (the actions of the state's rule groups), sending participation ids and click events to the controller.
class ApptimizeClient extends ActivityCallbacks {
    static final String TAG = ApptimizeClient.class.getSimpleName();
    static int loopFlag;

    /**
     * Supplies the current list of rule groups.
     */
    interface ChangeSource {
        List getMatchingChanges();
    }

    /**
     * Says whether a list differs from the one seen before.
     */
    interface ChangeTracker {
        boolean update(List changes);
    }

    interface ActiveChanges {
        void setChanges(List changes);
    }

    interface ValueCallback {
        void onLong(long value);

        void onString(String value);
    }

    interface FragmentTracker {
        void track(Object fragment);
    }

    ChangeSource changeSource;
    ChangeTracker changeTracker;
    ActiveChanges activeChanges;
    Handler taskRunner;
    ValueCallback listener;
    FragmentTracker fragmentTracker;
    /**
     * Weak keys, so fragments can be collected while still listed here.
     */
    final Map<Object, Boolean> fragmentsInHierarchy = new WeakHashMap<>();
    boolean checkHierarchy;
    private final List<ApplyListener> applyListeners = new ArrayList<>();
    // The changes as a trie of view paths, under the element of each Activity class.
    final RecursiveUpdater changes = new RecursiveUpdater(null);
    /**
     * Raised once per batch, so every action of a batch shares one version.
     */
    private int version;
    private final ResourceLoader loader;
    private final ActivityLifecycleHandler scheduler;
    private final SdkEnvironment environment;
    ViewWrapperFactory factory;
    ViewNode rootWrapper;

    ApptimizeClient(final ExperimentManager controller, ActivityLifecycleHandler scheduler, SdkEnvironment environment,
                    Context context) {
        this.scheduler = scheduler;
        this.environment = environment;
        // Handler on the main looper: work posted here runs on the UI thread, where views may be
        // touched.
        taskRunner = new Handler(Looper.getMainLooper());
        // A finished image load posts a non-forced synchronize, whichever image it was, so the
        // views showing it update on the main thread.
        ImageCache images = new ImageCache((location, bitmap, widgetHash) -> taskRunner.post(() -> synchronize(false)),
                context, EventPriority.executor, new NetworkPolicy(), new DownloadTracker());
        loader = new ResourceLoader(new ConverterContext(images, context.getResources()));
        // Asks the controller for its experiments each time; nothing is cached here.
        changeSource = controller::getExperiments;
        // Remembers the last list and reports a change when the new one is not equal. The first
        // call always reports a change, since no list equals null, and an equal list later reports
        // none.
        changeTracker = new ChangeTracker() {
            private List last;

            @Override
            public boolean update(List changes) {
                boolean changed = !changes.equals(last);
                last = changes;
                return changed;
            }
        };
        // Hands the groups to setChanges.
        activeChanges = this::setChanges;
        listener = new ValueCallback() {
            @Override
            public void onLong(long value) {
                // Numeric values are enrollment ids for the controller; strings are event names
                // that it tracks.
                controller.enrollTest(value);
            }

            @Override
            public void onString(String value) {
                controller.trackEvent(value);
            }
        };
        // Posted instead of run directly, so the refresh happens on the main thread whatever
        // thread processed the experiments.
        controller.addExperimentsProcessedListener(() -> taskRunner.post(new ConfigRefreshTask(this)));
    }

    // Wraps the resumed Activity's view tree under a new root, then applies the state's changes if they changed.
    @Override
    public void onActivityResumed(Activity activity) {
        // A new factory per resume, bound to this Activity's class loader; the previous Activity's
        // root wrapper is replaced.
        factory = new ViewWrapperFactory(activity.getClassLoader(), loader, scheduler, new ForwardingCallback(this),
                environment);
        // The root element comes from the Activity's class, so changes are looked up under that
        // class.
        ConfigNode root = new ActivityRootNode(this, ReflectionCache.getOrCreate(activity.getClass(), "", null));
        rootWrapper = factory.getOrCreateWrapper(activity.getWindow().getDecorView(), root, null);
        // Run directly, not posted, because lifecycle callbacks already arrive on the main thread.
        new ApplyChangesTask(this, true).run();
    }

    private void setChanges(List groups) {
        final List<JSONObject> actions = new ArrayList<JSONObject>();
        for (Object group : groups) {
            // Every group must be a RuleGroup or the cast throws ClassCastException. Actions keep
            // the order of their groups.
            for (Action action : ((RuleGroup) group).actions) {
                actions.add(action.json);
            }
        }
        putChanges(actions);
    }

    // Puts each action in the trie at a new version; entries not set again are dropped.
    private void putChanges(List<JSONObject> actions) {
        version++;
        for (JSONObject json : actions) {
            try {
                addChange(json);
            } catch (JSONException e) {
                // A malformed action is logged and skipped, and the rest of the batch still goes
                // in.
                Logger.warning(TAG, "Skipped a visual change: " + json, e);
            }
        }
        // The trie is updated only once the whole batch carries the new version. The views are
        // then brought up to it without reconciling children.
        changes.tryUpdate(version);
        synchronize(false);
    }

    // An action: the view path (the elements that the hierarchy reports), a property change or an event, or both.
    private void addChange(JSONObject json) throws JSONException {
        final List<Version> path = new ArrayList<Version>();
        // getJSONArray throws when path is missing, so such an action is skipped by putChanges.
        final JSONArray elements = json.getJSONArray("path");
        for (int i = 0; i < elements.length(); i++) {
            path.add(new Version((Map) JsonMapper.toMap(elements.getJSONObject(i))));
        }
        final List<Entry> entries = new ArrayList<Entry>();
        if (json.has("property")) {
            // The id is optional: when it is absent, null is passed.
            entries.add(new AttributeChange(json.getString("property"), json.get("value"),
                    json.has("id") ? json.getLong("id") : null));
        }
        if (json.has("event")) {
            // type is optional through optString; event is read only when the key exists.
            entries.add(new ViewEvent(json.optString("type"), json.getString("event")));
        }
        // An action with neither property nor event still advances its path, with no entries.
        changes.advance(path, entries, 0, version);
    }

    List<ApplyListener> getApplyListeners() {
        return applyListeners;
    }

    void refreshConfig() {
        new ApplyChangesTask(this, true).run();
    }

    // Brings the tracked views up to the changes; force first takes in views added since they were wrapped.
    void synchronize(boolean force) {
        // Before the first resume there is no tree. Changes wait in the trie and are applied on
        // resume.
        if (rootWrapper == null) {
            return;
        }
        if (force) {
            // Children are reconciled first, so new views are wrapped before update walks the
            // tree.
            rootWrapper.reconcileChildren();
        }
        rootWrapper.update();
    }

    ViewNode wrapFragment(Object fragment, View root, Integer pageAdapterPosition) {
        return null;
    }

    void bindViewWrapper(ViewNode viewWrapper, View root) {
    }

    void queueFragment(Object fragment, Integer pageAdapterPosition) {
    }

    // The dashboard's preview: its actions, of the config's form, stand in place of the state's until it changes.
    void applyWysiwygData(Activity activity, JSONObject wysiwygData) {
        final List<JSONObject> actions = new ArrayList<JSONObject>();
        final JSONArray array = wysiwygData.optJSONArray("actions");
        // A missing actions array gives an empty batch, so every change in the trie is dropped at
        // the new version.
        for (int i = 0; array != null && i < array.length(); i++) {
            actions.add(array.optJSONObject(i));
        }
        putChanges(actions);
    }
}
