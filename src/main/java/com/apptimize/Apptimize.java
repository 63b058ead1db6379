/*
 * Static entry point: setup builds the whole object graph once and stores the manager, and every
 * other public method forwards to that manager or to its ExperimentManager. setup validates
 * properties, then configures logging and the environment, writes the session marker, and wires
 * the stores, the experiment manager, the lifecycle handlers and the visual client. Only after
 * that does it start the manager, register the GUID and start config polling. manager and
 * sessionCache are volatile statics shared by all threads. Public calls other than setup
 * dereference manager directly, so setup must run first.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class Apptimize {
    private static final String TAG = Apptimize.class.getSimpleName();

    // The single manager, set by setup.
    static volatile ApptimizeManager manager;
    // Safe mode: its marker is written while the library runs and removed on a clean stop.
    static volatile SessionCache sessionCache;

    /**
     * Private, so the class is used only through its statics.
     */
    private Apptimize() {
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /**
     * The reason handed to onUnenrolledInTest.
     */
    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }

    /**
     * Handed to onTestRun to say whether the run is the test's first.
     */
    public enum IsFirstTestRun {
        YES,
        NO
    }

    /**
     * Uses empty properties and default options, so logging starts at WARNING and the server URL,
     * the dashboard URL and the device name stay null.
     */
    public static void setup(Context context, String appKey) {
        setup(context, appKey, new Properties(), new ApptimizeOptions());
    }

    public static void setup(Context context, String appKey, Properties properties) {
        setup(context, appKey, properties, new ApptimizeOptions());
    }

    // Builds the SDK's object graph and starts it; a bad property ends in ConfigException.
    public static synchronized void setup(Context context, String appKey, Properties properties, ApptimizeOptions options) {
        // Validation and parsing come before any file, thread or listener is created, so a
        // rejected property stops setup with nothing started.
        ApptimizeManager.validateProperties(properties);
        ApptimizeManager.getEnvironment(properties);
        ApptimizeManager.getLogLevel(properties);
        Long pollInterval = ApptimizeManager.getPollInterval(properties);
        Long syncInterval = ApptimizeManager.getSyncInterval(properties);
        Boolean enabledFlag = ApptimizeManager.getEnabledFlag(properties);
        // Only an explicit false disables. An absent flag (null) or true leaves the library
        // enabled.
        boolean enabled = enabledFlag == null || enabledFlag;
        // Only the application context is passed on below. It is later cast to Application for the
        // lifecycle registry, so it must be the Application.
        Context appContext = context.getApplicationContext();
        Utils.appKey = appKey;
        Logger.setLogLevel(options.getLogLevel());

        PropertyStore settings = new PropertyStore();
        // The environment's fields are filled before PreferenceStore.init and every component
        // below receives env.
        SdkEnvironment env = new SdkEnvironment(settings, null);
        env.serverUrl = options.getServerUrl();
        env.dashboardUrl = options.getDashboardUrl();
        env.enabled = enabled;
        PreferenceStore.init(env);
        PreferenceStore.getInstance().initLockFile(appContext);
        // The identity starts with no customer id and the device id loaded from storage, after
        // PreferenceStore has been initialized.
        env.userIdentity = new UserIdentity(null, DeviceInfoUtils.loadStoredId(appContext, env));
        if (ApptimizeManager.isDebugEnabled(properties)) {
            Features.debugLogging = true;
            DebugLogger.init(env, appContext);
            DebugLogger.enable();
        }
        // The marker is written before the rest of the graph is built, so a crash anywhere later
        // in setup leaves it behind for the next run to find.
        SessionCache sessionCache = new SessionCache(appContext, env, false, true);
        sessionCache.writeFile(String.valueOf(env.getId()));
        Apptimize.sessionCache = sessionCache;
        EventSink.getInstance().start(appContext, env.getErrorReporter());

        // The "state" store backs the state holder, the events and the manager; the "defaults"
        // store backs the URL lists. Both also go to the experiment manager and the manager.
        JsonFileStore primary = new JsonFileStore(appContext, "state");
        JsonFileStore secondary = new JsonFileStore(appContext, "defaults");
        StateHolder stateHolder = new StateHolder(primary, env, false);
        EventStore eventStore = new EventStore(primary, env);
        ActivityLifecycleHandler activityHandler = new ActivityLifecycleHandler();
        ApiClient apiClient = new ApiClient(env);
        UrlListManager urlListManager = new UrlListManager(secondary, env, apiClient, activityHandler, EventPriority.executor);
        Persister persister = new Persister(env);
        ExperimentManager experimentManager = new ExperimentManager(stateHolder, new EnrollmentLogger(null, new EventStream(env)),
                new DataFeed(new ArrayList<Map<String, Object>>()), eventStore, settings, new FeatureFlags(), urlListManager,
                new EnrollmentTracker(), null, null, null, null, new Attributes(new HashMap<String, Object>()), Utils.SDK_VERSION,
                appKey, null, new HashMap<String, Object>(), new HashMap<String, Object>(), primary, secondary,
                new SimpleListener(), persister, appContext, env, new ClientConfigHolder(),
                ApptimizeManager.isDebugEnabled(properties), false, false);
        // From here on, errors reported through env's reporter go to the experiment manager, which
        // must therefore exist first.
        env.getErrorReporter().setListener(experimentManager);

        // The cast needs appContext to be the Application. The activity handler, the visual client
        // and the report manager are all registered on this registry.
        LifecycleRegistry registry = new LifecycleRegistry((Application) appContext);
        registry.register(activityHandler);
        ApptimizeClient client = new ApptimizeClient(experimentManager, activityHandler, env, appContext);
        registry.register(client);
        registry.register(new ReportManager(env, new ClientFactory(experimentManager.getVariantManager()), activityHandler,
                new WysiwygManager(client, activityHandler)));
        // The tracker hears experiment changes and is attached to the event manager. The event
        // manager persists on the sync interval, 60000 ms when the property is absent (null).
        ActivityTracker tracker = new ActivityTracker(registry, env, sessionCache);
        experimentManager.registerListener(tracker);
        EventManager eventManager = new EventManager(new PersistOnEnabledTask(env, persister),
                syncInterval != null ? syncInterval : 60000L, null);
        eventManager.attach(tracker);

        ApptimizeManager apptimizeManager = new ApptimizeManager(experimentManager, eventManager, env, appContext, appKey,
                primary, secondary, options, properties, enabled);
        // manager is published only after start returns, so other threads see either null or a
        // started manager, never an unstarted one.
        apptimizeManager.start();
        manager = apptimizeManager;
        sessionCache.flushTo(env);
        // When the session is not sendable, setup still finishes building, and enterSafeMode then
        // stops the experiment manager and deletes the marker.
        if (!sessionCache.isSendable()) {
            enterSafeMode("Safe mode: the last run of this build ended abnormally; the library is held off");
        }
        // The native hooking library is absent (see NativeLoader): no setter hooks; the library goes on.
        if (!(DeviceInfoUtils.isSupportedAbi() && NativeLoader.isLoaded())) {
            Logger.warningAlways(TAG, "Native hooks unavailable; views are tracked without setter hooks");
        }
        // GUID registration starts only once the manager is published; the offline-mode property
        // is read here and passed along.
        new GuidRegistrar(appKey, apiClient, ApptimizeManager.isOfflineModeEnabled(properties)).register(appContext, env);
        // Polls config from one empty path entry every 60000 ms unless pollInterval is set. The
        // preprocessor is set before start, so even the first fetch passes through it.
        ConfigSyncManager configSync = new ConfigSyncManager(env, apiClient, experimentManager, experimentManager.getVariantManager(),
                Collections.singletonList(""), pollInterval != null ? pollInterval : 60000L);
        configSync.preprocessor = new ServerListsPreprocessor(sessionCache);
        configSync.start();
    }

    // Runs the test's chosen variant; a RuntimeException thrown by a variant reaches the app.
    public static void runTest(String testName, ApptimizeTest test) {
        // The manager returns the variant's exception instead of throwing it; null means the run
        // finished, and anything else is rethrown here on the caller's thread.
        RuntimeException e = manager.runTestByKey(testName, test);
        if (e != null) {
            throw e;
        }
    }

    public static void runTest(ApptimizeTest test, String experimentName, String variantNames) {
        // Same pattern, naming the experiment and its variants instead of a test key.
        RuntimeException e = manager.runTest(test, experimentName, variantNames);
        if (e != null) {
            throw e;
        }
    }

    public static <T> T getValue(ApptimizeVar<T> var) {
        return manager.getVariableValue(var);
    }

    public static void track(String eventName) {
        // A fresh empty map goes as the data and USER_EVENT as the type, so this matches the
        // two-argument form with no data.
        manager.trackEvent(eventName, EventData.USER_EVENT, new HashMap<String, Object>());
    }

    public static void track(String eventName, Map<String, Object> data) {
        manager.trackEvent(eventName, EventData.USER_EVENT, data);
    }

    public static void track(String eventName, double value) {
        // A numeric value goes through trackDouble, not trackEvent.
        manager.trackDouble(eventName, value);
    }

    public static void setDouble(String key, double value) {
        manager.setDouble(key, value);
    }

    public static void setUserAttribute(String key, Object value) {
        // All user attribute calls act on the AttributeKey.USER namespace, while getUserAttribute
        // reads a single value by key through getUserValue.
        manager.setUserAttribute(AttributeKey.USER, key, value);
    }

    public static void setUserAttributes(Map<String, Object> attributes) {
        manager.setUserAttributes(AttributeKey.USER, attributes);
    }

    public static void removeUserAttributes() {
        manager.removeUserAttribute(AttributeKey.USER);
    }

    public static Map<String, Object> getUserAttributes() {
        return manager.getUserAttributes(AttributeKey.USER);
    }

    public static Object getUserAttribute(String key) {
        return manager.getUserValue(key);
    }

    public static void updateAttributes(Map<String, Object> data) {
        manager.updateAttributes(data);
    }

    public static void setCustomerUserId(String customerUserId) {
        // The customer user id is passed to the manager as its user identifier.
        manager.setUserIdentifier(customerUserId);
    }

    public static String getDeviceId() {
        return manager.getDeviceId();
    }

    public static String getSessionId() {
        return manager.getSessionId();
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return manager.getTestInfos();
    }

    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return manager.getInstantUpdateInfos();
    }

    public static Map<Long, Map<String, Object>> getTimedAttributes() {
        return manager.getTimedAttributes();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        // Each of these set methods calls an add method on the manager and does not remove an
        // earlier listener here.
        manager.addExperimentRunListener(listener);
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        manager.addTestRunListener(listener);
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        manager.addEnrollmentListener(listener);
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        manager.addExperimentsProcessedListener(listener);
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        manager.removeExperimentsProcessedListener(listener);
    }

    public static void forceVariant(long variantId) {
        // Forced variants are kept by variant id in the experiment manager; clearForcedVariants
        // drops all of them.
        manager.getExperimentManager().addForcedExperiment(variantId);
    }

    public static void unforceVariant(long variantId) {
        manager.getExperimentManager().removeForcedExperiment(variantId);
    }

    public static void clearForcedVariants() {
        manager.getExperimentManager().clearForcedExperiments();
    }

    // The service process reported the SDK disabled: stop the controller.
    public static void disable() {
        // Read once into a local, so manager can't change between the check and its use. Before
        // setup there is nothing to stop.
        ApptimizeManager current = manager;
        if (current != null) {
            current.getExperimentManager().shutdown();
            // Deleting the marker counts this stop as clean.
            sessionCache.deleteFile();
        }
    }

    // Safe mode: log why, then hold the library off.
    static void enterSafeMode(String message) {
        Logger.warningAlways(TAG, message);
        disable();
    }

    // (Re)starts the debug logging session.
    static void startDebugLogging() {
        DebugLogger.enable();
    }
}
