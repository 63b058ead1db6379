/*
 * Creates one ViewNode wrapper per View and caches it in a WeakHashMap keyed by the view.
 * getOrCreateWrapper reuses a cached wrapper by rebinding it; otherwise it tests the view in order
 * as an AdapterView, a supported ViewGroup, a custom view, and falls back to a ViewTracker.
 * createAdapterWrapper serves indexed children and always builds an IndexedViewWrapper. New
 * wrappers are stored before refresh is called, and the factory passes itself to each wrapper and
 * helper it creates.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewWrapperFactory
{
    private static final String TAG;
    private final Map<View, ViewNode> viewWrappers;
    private final ActivityLifecycleHandler activityHandler;
    private final ViewRegistry viewManager;
    private final ResourceLoader loader;
    private final ViewHelper viewHelper;
    private final GroupHelper groupHelper;
    private final ForwardingCallback callback;
    private final AdapterManager adapterManager;
    private final ScrollHelper scrollHelper;
    public static int instanceCount;
    public static int guardFlag;
    private final SdkEnvironment environment;
    private static final String[] strings;
    
    /**
     * Returns false only when the view is an instance of the class named by table entry 1; if that
     * class cannot be loaded, a warning is logged and every view counts as supported.
     */
    public boolean isSupportedView(final View view) {
        try {
            final Class<?> viewClass = Class.forName(ViewWrapperFactory.strings[1]);
            return !viewClass.isInstance(view);
        }
        catch (ClassNotFoundException ex) {
            Logger.warning(ViewWrapperFactory.TAG, ViewWrapperFactory.strings[0], ex);
            return true;
        }
    }
    
    public ViewNode getOrCreateWrapper(final View view, final ConfigNode configNode, final Integer index) {
        final int instanceCount = ViewWrapperFactory.instanceCount;
        // The view is passed to the registry on every call, whether or not a wrapper already
        // exists.
        this.viewManager.track(view);
        final ViewNode wrapper = this.getWrapper(view);
        if (wrapper == null) {
            ViewNode created;
            if (view instanceof AdapterView) {
                final AdapterViewNode adapterWrapper = new AdapterViewNode((AdapterView<?>)view, configNode, index, this);
                // Adapter wrappers are also registered with the AdapterManager, keyed by their
                // AdapterView.
                this.adapterManager.register((AdapterView<?>)view, adapterWrapper);
                created = adapterWrapper;
                if (instanceCount == 0) {
                    // Because the wrapper is stored before refresh runs, a getWrapper call for
                    // this view made during refresh already returns it.
                    this.putWrapper(view, created);
                    created.refresh();
                    return created;
                }
            }
            if (GroupHelper.isSupportedGroup(view)) {
                created = new ViewGroupWrapper((ViewGroup)view, configNode, index, this);
                if (instanceCount == 0) {
                    this.putWrapper(view, created);
                    created.refresh();
                    return created;
                }
            }
            if (ViewRegistry.isCustomView(view)) {
                created = new CustomViewWrapper(view, configNode, index, this);
                if (instanceCount == 0) {
                    this.putWrapper(view, created);
                    created.refresh();
                    return created;
                }
            }
            created = new ViewTracker(view, configNode, index, this);
            this.putWrapper(view, created);
            created.refresh();
            return created;
        }
        // An existing wrapper is reused and rebound to the new config node and index; its kind is
        // not chosen again.
        wrapper.rebind(configNode, index);
        return wrapper;
    }
    
    public ViewNode createAdapterWrapper(final View view, final ConfigNode configNode, final Integer index) {
        final ViewNode wrapper = this.getWrapper(view);
        if (wrapper != null && wrapper instanceof IndexedViewWrapper) {
            // A cached IndexedViewWrapper is rebound with a null index and then given the new
            // index through setIndex.
            wrapper.rebind(configNode, null);
            ((IndexedViewWrapper)wrapper).setIndex(index);
            return wrapper;
        }
        if (view instanceof AdapterView || GroupHelper.isSupportedGroup(view)) {
            // Container views still get an IndexedViewWrapper here, but each such case is reported
            // as a CONTAINER_VIEW event.
            this.environment.getErrorReporter().recordEvent(ErrorCode.CONTAINER_VIEW);
        }
        final ViewNode created = new IndexedViewWrapper(view, configNode, index, this);
        this.putWrapper(view, created);
        created.refresh();
        return created;
    }
    
    /**
     * Synchronized because WeakHashMap is not thread-safe; getWrapper and putWrapper share this
     * object's lock.
     */
    public synchronized void putWrapper(final View view, final ViewNode wrapper) {
        this.viewWrappers.put(view, wrapper);
    }
    
    public synchronized ViewNode getWrapper(final View view) {
        return this.viewWrappers.get(view);
    }
    
    public ResourceLoader getLoader() {
        return this.loader;
    }
    
    public ActivityLifecycleHandler getScheduler() {
        return this.activityHandler;
    }
    
    public ForwardingCallback getForwardingCallback() {
        return this.callback;
    }
    
    public ViewWrapperFactory(final ClassLoader classLoader, final ResourceLoader loader, final ActivityLifecycleHandler activityHandler, final ForwardingCallback callback, final SdkEnvironment environment) {
        final int instanceCount = ViewWrapperFactory.instanceCount;
        this.viewWrappers = new WeakHashMap<View, ViewNode>();
        this.loader = loader;
        this.activityHandler = activityHandler;
        this.callback = callback;
        // The helpers are built with this factory before viewManager and environment are assigned,
        // so while they are being constructed the factory's getViewManager still returns null.
        this.adapterManager = new AdapterManager(this, environment);
        this.groupHelper = new GroupHelper(environment);
        this.viewHelper = new ViewHelper(this);
        this.scrollHelper = new ScrollHelper(this);
        this.viewManager = new ViewRegistry(this, classLoader, environment);
        this.environment = environment;
        if (BaseTask.enabled != 0) {
            ViewWrapperFactory.instanceCount = instanceCount + 1;
        }
    }
    
    public ViewRegistry getViewManager() {
        return this.viewManager;
    }
    
    static {
        // Decode the XOR-obfuscated string table
        final String[] encoded = { "", "" };
        final int[] key = { 22, 71, 117, 18, 55 };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            strings[n] = new String(chars).intern();
        }
        // TAG is the simple class name and is used for the warning in isSupportedView.
        TAG = ViewWrapperFactory.class.getSimpleName();
    }
}
