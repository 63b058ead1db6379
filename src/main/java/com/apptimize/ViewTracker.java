/*
 * Wraps one Android View as a node in a tree of tracked nodes, works out the state that the
 * parent's configuration assigns to that view, and pushes it onto the view. The view is held
 * weakly, and each method that reads it checks that it is still alive, returning an empty result
 * or nothing when it is gone. update resolves state from the parent, stores it, updates the
 * children, forwards change events and posts a listener binding. writeValues and writeValue push
 * expected property values onto the view, while recordCall reacts to outside calls that touch a
 * tracked property, and toJson describes the view, its properties and its children recursively.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements ViewNode
{

    final ResourceLoader extractor;
    private final ViewWrapperFactory wrapperFactory;
    private final ForwardingCallback eventSink;
    private final ActivityLifecycleHandler dispatcher;
    /**
     * Position of the view within its parent, used to build this node's path segment; rebind
     * replaces it unless the node is frozen.
     */
    private Integer index;
    private ConfigNode parent;
    ViewState currentState;
    private Integer version;
    private List<ViewEvent> events;
    private List<ViewNode> children;
    private final WeakReference<View> viewRef;
    /**
     * Once freeze sets this, rebind keeps the old parent and index, and refreshIfChanged does
     * nothing unless it is forced.
     */
    private boolean frozen;
    /**
     * Property values this tracker wants on the view: applyValues reports them in the JSON, and
     * writeValues writes them back wherever the view's value differs.
     */
    Map<ViewProperty<?, ?, ?>, Object> expectedValues;
    /**
     * True while writeValues is setting properties, so that recordCall ignores the calls those
     * setters trigger.
     */
    boolean updating;
    /**
     * Properties whose recordCall is still running; this guards against re-entry when writeValue
     * or update touches the same property again.
     */
    private Set<ViewProperty<?, ?, ?>> inProgress;

    static final String TAG;
    private static final String[] strings;
    
    /**
     * The loader, scheduler and forwarding callback all come from the factory, so every node built
     * by one factory shares them. State starts empty, so a first update that also resolves to
     * empty returns early without doing any work.
     */
    public ViewTracker(final View view, final ConfigNode parent, final Integer index, final ViewWrapperFactory wrapperFactory) {
        final int flag = ViewWrapperFactory.guardFlag;
        this.frozen = false;
        this.version = null;
        this.events = new ArrayList<ViewEvent>();
        this.updating = false;
        this.inProgress = new HashSet<ViewProperty<?, ?, ?>>();
        this.viewRef = new WeakReference<View>(view);
        this.parent = parent;
        this.index = index;
        this.expectedValues = new HashMap<ViewProperty<?, ?, ?>, Object>();
        this.wrapperFactory = wrapperFactory;
        this.extractor = wrapperFactory.getLoader();
        this.dispatcher = wrapperFactory.getScheduler();
        this.eventSink = wrapperFactory.getForwardingCallback();
        this.children = new ArrayList<ViewNode>();
        this.currentState = ViewState.empty();
        if (flag != 0) {
            GuardCounter.count++;
        }
    }

    @Override
    public void refresh() {
        // update runs before the children are rebuilt, so it reaches the previous child list; the
        // new list is only seen by the next update.
        update();
        this.children = this.collectChildren();
    }

    @Override
    public void rebind(final ConfigNode t, final Integer n) {
        if (!this.frozen) {
            this.parent = t;
            this.index = n;
        }
        this.update();
    }

    @Override
    public void freeze() {
        this.frozen = true;
    }

    /**
     * Resolves state through the parent's state, using this view's path segment and a value source
     * that reads live properties through the loader alongside the expected values.
     */
    private ViewState computeState() {
        final View view = this.viewRef.get();
        if (view == null) {
            return ViewState.empty();
        }
        return this.parent.getState().resolve(this.buildPath(view), new ViewValueSource(this.extractor, view, this.expectedValues));
    }

    @Override
    public void update() {
        this.applyState(this.computeState());
    }

    private void applyState(final ViewState other) {
        final int flag = ViewWrapperFactory.guardFlag;
        // Skipping when both the old and the new state are empty avoids the logging, child
        // updates, event forwarding and listener post for views that nothing targets.
        if (this.currentState.isEmpty() && other.isEmpty()) {
            return;
        }
        // The logged count is taken from the old state's changes, because currentState is only
        // replaced on the next line.
        DebugLogger.logWithStack(ViewTracker.strings[2] + this.index + ViewTracker.strings[4] + this.currentState.getChanges().size(), this.viewRef.get());
        this.currentState = other;
        // Children update after currentState is replaced, so when they resolve through this node's
        // getState they see the new state.
        for (final ViewNode child : this.children) {
            child.update();
            if (flag != 0) {
                break;
            }
        }
        // Each change's event is forwarded to the callback as a long value.
        for (final AttributeChange change : this.currentState.getChanges()) {
            DebugLogger.logKeyValue(ViewTracker.strings[3], change);
            this.eventSink.forwardLong(change.getEvent());
            if (flag != 0) {
                break;
            }
        }
        // These events are what onBeforeEvent and onAfterEvent later scan; the version is taken
        // from the state just applied.
        this.events = this.currentState.getEvents();
        this.registerListener();
        this.version = other.getVersion();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return this.buildJson();
    }

    /**
     * A node is created only for a child the factory supports, with this node as parent and the
     * child's position i as its index. Indexes therefore match ViewGroup positions even when
     * unsupported children are skipped: for example, if child 1 is skipped, child 2 still gets
     * index 2.
     */
    protected List<ViewNode> collectChildren() {
        final int flag = ViewWrapperFactory.guardFlag;
        final List<ViewNode> list = new ArrayList<ViewNode>();
        final View view = this.viewRef.get();
        if (view == null) {
            return list;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup)view;
            for (int childCount = viewGroup.getChildCount(), i = 0; i < childCount; ++i) {
                if (this.wrapperFactory.isSupportedView(viewGroup.getChildAt(i)) || flag != 0) {
                    list.add(this.wrapperFactory.getOrCreateWrapper(viewGroup.getChildAt(i), this, Integer.valueOf(i)));
                }
                if (flag != 0) {
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void reconcileChildren() {
        final int flag = ViewWrapperFactory.guardFlag;
        // The old child list is kept so that nodes which dropped out of the tree can be handled
        // after the new list replaces it.
        final List<ViewNode> children = this.children;
        this.children = this.collectChildren();
        final Set<ConfigNode> set = new HashSet<ConfigNode>();
        // The set gathers every node still reachable under the new children; refreshIfChanged
        // clears values only on old nodes that are absent from it.
        this.collectTrackers(set);
        for (final ViewNode child : children) {
            // false means a frozen old child and its subtree are skipped.
            child.refreshIfChanged(false, set);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void collectTrackers(final Set<ConfigNode> set) {
        final int flag = ViewWrapperFactory.guardFlag;
        for (final ViewNode child : this.children) {
            set.add(child);
            child.collectTrackers(set);
            if (flag != 0) {
                break;
            }
        }
    }

    private JSONObject buildJson() throws JSONException {
        final int flag = ViewWrapperFactory.guardFlag;
        this.dispatcher.checkStarted();
        final View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        final JSONObject describeView = this.describeView(view);
        final JSONArray properties = this.extractor.extractProperties(view);
        // applyValues edits the property objects in place, so the array added below already
        // carries the reported values.
        this.applyValues(view, properties);
        if (properties.length() == 0) {
            Logger.verboseAlways(ViewTracker.TAG, ViewTracker.strings[25] + view.getClass().getName());
        }
        final JSONArray childArray = new JSONArray();
        for (final ConfigNode child : this.children) {
            childArray.put(child.toJson());
            if (flag != 0) {
                break;
            }
        }
        describeView.put(ViewTracker.strings[24], childArray);
        describeView.put(ViewTracker.strings[23], properties);
        return describeView;
    }

    /**
     * For each extracted property, this looks up its ViewProperty by name and writes a reported
     * value: the stored expected value when one exists, otherwise the property's current value
     * from another field of the same object.
     */
    private void applyValues(final View view, final JSONArray jsonArray) throws JSONException {
        final int flag = ViewWrapperFactory.guardFlag;
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final ViewProperty property = this.extractor.findProperty(view, jsonObject.getString(ViewTracker.strings[11]));
            Object value;
            if (this.expectedValues.containsKey(property) && flag == 0) {
                value = this.expectedValues.get(property);
            }
            else {
                value = jsonObject.get(ViewTracker.strings[9]);
            }
            jsonObject.put(ViewTracker.strings[10], value);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public ViewState getState() {
        return this.currentState;
    }

    @Override
    public List<Version> getViewPath() {
        final View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList<Version>();
        }
        // The parent's list is extended in place, so the ancestors' segments come first and this
        // view's segment is last.
        final List<Version> items = this.parent.getViewPath();
        items.add(this.buildPath(view));
        return items;
    }

    protected Version buildPath(final View view) {
        // The segment is built from the view's class and this node's index, and is cached by
        // ReflectionCache.
        return ReflectionCache.getOrCreate(view.getClass(), ViewTracker.strings[7], this.index);
    }

    private JSONObject describeView(final View view) throws JSONException {
        // Left and top are shifted by the offset ViewGeometry reports for the view; width and
        // height are written as the view reports them.
        final Point offset = ViewGeometry.getOffset(view);
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(ViewTracker.strings[14], view.getLeft() + offset.x);
        jsonObject.put(ViewTracker.strings[17], view.getClass().getName());
        jsonObject.put(ViewTracker.strings[13], Version.serialize(this.getViewPath()));
        jsonObject.put(ViewTracker.strings[16], this.getClickEvents(view));
        jsonObject.put(ViewTracker.strings[19], this.getViewInfo(view));
        jsonObject.put(ViewTracker.strings[22], view.getWidth());
        jsonObject.put(ViewTracker.strings[15], view.getTop() + offset.y);
        jsonObject.put(ViewTracker.strings[18], view.getHeight());
        jsonObject.put(ViewTracker.strings[20], ViewGeometry.describe(view));
        if (view instanceof ViewGroup) {
            jsonObject.put(ViewTracker.strings[21], ViewGroupDescriber.describe((ViewGroup)view));
        }
        return jsonObject;
    }

    private JSONObject getViewInfo(final View view) {
        return new ViewInfoJson(this, view);
    }

    protected JSONArray getClickEvents(final View view) {
        final JSONArray jsonArray = new JSONArray();
        // A view that is not clickable gets an empty array rather than a missing key.
        if (view.isClickable()) {
            jsonArray.put(ViewTracker.strings[8]);
        }
        return jsonArray;
    }

    @Override
    public void refreshIfChanged(final boolean b, final Set<ConfigNode> set) {
        final int flag = ViewWrapperFactory.guardFlag;
        // Runs when the node is not frozen or when the caller forces it with true; children are
        // always called with false, so a frozen child is skipped along with its whole subtree.
        if (!this.frozen || b) {
            // Nodes in the set are still attached to the tree; only absent ones go through
            // clearValues.
            if (!set.contains(this)) {
                this.clearValues();
            }
            for (final ConfigNode child : this.children) {
                child.refreshIfChanged(false, set);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    private void clearValues() {
        // An empty collection exempts no property, so every expected value that differs from the
        // view's current value is written again.
        this.writeValues(Collections.emptySet());
    }

    /**
     * Writes each expected value onto the view, except for properties listed in collection and
     * values that already equal the view's value.
     */
    void writeValues(final Collection<ViewProperty> collection) {
        try {
            final int flag = ViewWrapperFactory.guardFlag;
            this.dispatcher.checkThread();
            final View view = this.viewRef.get();
            if (view == null) {
                return;
            }
            // The previous flag is saved and restored in finally, so a nested call leaves updating
            // as the outer caller set it.
            final boolean updating = this.updating;
            this.updating = true;
            try {
                if (!this.expectedValues.isEmpty()) {
                    for (final Map.Entry<ViewProperty<?, ?, ?>, Object> entry : this.expectedValues.entrySet()) {
                        final ViewProperty key = entry.getKey();
                        if (collection.contains(key) && flag == 0) {
                            continue;
                        }
                        // If the comparison fails with a conversion or JSON error, changed stays
                        // true and the value is written anyway.
                        boolean changed = true;
                        try {
                            // Lets the compiler accept the handler below.
                            if (false) {
                                throw (ValueConversionException) null;
                            }
                            if (JsonMapper.valuesEqual(key.getValue(view), entry.getValue())) {
                                changed = false;
                            }
                        }
                        catch (ValueConversionException ex) {
                            Logger.warning(ViewTracker.TAG, ViewTracker.strings[0] + key.getName(), ex);
                        }
                        catch (JSONException ex) {
                            Logger.warning(ViewTracker.TAG, ViewTracker.strings[1] + key.getName(), ex);
                        }
                        if (changed) {
                            key.setValue(view, entry.getValue());
                        }
                        if (flag != 0) {
                            return;
                        }
                    }
                }
            }
            finally {
                this.updating = updating;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void writeValue(final ViewProperty property) {
        // Must run on the main thread; any other thread gets an IllegalStateException.
        if (!DeviceInfoUtils.isOnMainThread()) {
            throw new IllegalStateException(ViewTracker.strings[6]);
        }
        // Only properties that have an expected value are applied, and the write itself runs as a
        // PropertyApplyTask through runGuarded.
        if (!this.expectedValues.containsKey(property)) {
            return;
        }
        final View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        this.dispatcher.runGuarded(new PropertyApplyTask(this, property, view));
    }

    private void registerListener() {
        final View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        // The binding is posted to the view to run later, not run inline during applyState.
        this.dispatcher.postToView(view, new ViewBindTask(this, view));
    }

    @Override
    public void recordCall(final ViewProperty property, final Method method) {
        // Calls made during writeValues, or for a property already being handled, are ignored,
        // which stops a setter from re-entering through writeValue and update.
        if (this.updating || this.inProgress.contains(property)) {
            return;
        }
        try {
            // The property is removed again in finally, so an exception does not leave it blocked
            // for later calls.
            this.inProgress.add(property);
            if (DebugFlags.traceCalls) {
                CallTracer.trace(property, method);
            }
            this.writeValue(property);
            this.update();
        }
        finally {
            this.inProgress.remove(property);
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void onBeforeEvent() {
        final int flag = ViewWrapperFactory.guardFlag;
        // Forwards the payload of every stored event whose type matches the before-event type;
        // onAfterEvent does the same for a different type.
        for (final ViewEvent event : this.events) {
            if (event.getType().equals(ViewTracker.strings[12])) {
                this.eventSink.forwardString(event.getPayload());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onAfterEvent() {
        final int flag = ViewWrapperFactory.guardFlag;
        for (final ViewEvent event : this.events) {
            if (event.getType().equals(ViewTracker.strings[5])) {
                this.eventSink.forwardString(event.getPayload());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Decodes the obfuscated string table.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask repeats every five characters; for example position 9 gives 9 % 5 = 4,
                // so mask 89.
                switch (pos % 5) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // TAG is the simple class name and does not depend on the string table.
        TAG = ViewTracker.class.getSimpleName();
    }
}
