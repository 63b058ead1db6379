/*
 * Coordinates experiment features: instance methods forward tracking, attribute, variable and
 * listener calls to one shared ExperimentManager, and after each attribute change they ask the
 * EventManager, when one is set, to send keys. Static helpers read configuration from a Properties
 * object, reject unknown keys, translate some values through fixed lookup tables and raise
 * interval values below 3000 up to 3000. Test running goes from runTest or runTestByKey into
 * invokeTestMethod, which finds a no-argument public method by reflection, invokes it and falls
 * back to baseline() when it cannot. start() loads both caches before clearing stored preferences
 * and purging session files, and every string constant is built in static initializers by toChars
 * then decode.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeManager {
    private static final String logTag = ApptimizeManager.class.getSimpleName();
    private final ExperimentManager experimentManager;
    private final EventManager updateScheduler;
    private final SdkEnvironment environment;
    private final Context appContext;
    private final String appKey;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final boolean enabled;
    /**
     * Loaded by start() through loadCaches, primary before secondary.
     */
    private final JsonFileStore primaryCache;
    private final JsonFileStore secondaryCache;

    public ApptimizeManager(ExperimentManager experimentManager, EventManager updateScheduler,
                            SdkEnvironment environment, Context appContext, String appKey, JsonFileStore primaryCache,
                            JsonFileStore secondaryCache, ApptimizeOptions options, Properties properties, boolean enabled) {
        this.experimentManager = experimentManager;
        this.updateScheduler = updateScheduler;
        this.environment = environment;
        this.appContext = appContext;
        this.appKey = appKey;
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
    }

    /**
     * The method name is the default entry unless a forced test supplies one, and the return value
     * is a RuntimeException thrown by the test or during lookup, handed back rather than thrown so
     * the caller decides what to do with it; null means it ran, or baseline() ran instead.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest test, ForcedTest forcedTest, String key, ExperimentManager experimentManager) {
        String methodName = decodedStrings[33];
        try {
            if (forcedTest != null) {
                methodName = forcedTest.getMethodName();
            }
            Method method;

            try {
                // getMethod finds only public methods, inherited ones included, and only those
                // taking no parameters.
                method = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException ex) {
                method = null;
                String alternateMethodName = null;
                String thisMethodName = methodName;
                // One retry is made with a name built by substring replacement, and which
                // replacement applies depends on which substring the name contains; only in the
                // second branch does the logged name also change to the replaced one.
                if (methodName.contains(decodedStrings[8])) {
                    alternateMethodName = methodName.replace(decodedStrings[28], decodedStrings[11]);
                } else if (methodName.contains(decodedStrings[37])) {
                    thisMethodName = alternateMethodName = methodName.replace(decodedStrings[31], decodedStrings[14]);
                }
                if (alternateMethodName != null) {
                    try {
                        method = test.getClass().getMethod(alternateMethodName);
                        methodName = alternateMethodName;
                    } catch (NoSuchMethodException ignored) {
                        method = null;
                    }
                }
                // Neither name resolved, so baseline() runs in place of the variant and null is
                // returned.
                if (method == null) {
                    Logger.errorAlways(logTag, decodedStrings[12] + thisMethodName + decodedStrings[25] + key + decodedStrings[38]);
                    methodName = decodedStrings[13];
                    test.baseline();
                    return null;
                }
            }
            if (forcedTest != null) {
                Logger.infoAlways(logTag, decodedStrings[26] + key + decodedStrings[23] + methodName + decodedStrings[18]);
            }

            // Any declared exception not assignable to RuntimeException rejects the method, so a
            // method declaring throws IOException, or even throws Error, is never invoked and
            // baseline() runs instead.
            for (Class type : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(type)) {
                    Logger.errorAlways(logTag, decodedStrings[9] + methodName + decodedStrings[17] + key + decodedStrings[16]);
                    methodName = decodedStrings[24];
                    test.baseline();
                    return null;
                }
            }

            // Enrollment happens before the invocation, so a forced test counts as enrolled even
            // when its method then throws.
            if (forcedTest != null && experimentManager != null) {
                experimentManager.enrollInTest(KeyFormatter.format(decodedStrings[35], null, key));
            }

            try {
                // Invoked with no arguments; a static method also works here because the receiver
                // is ignored for it.
                method.invoke(test);
            } catch (IllegalAccessException e) {
                Logger.errorAlways(logTag, decodedStrings[30] + methodName + decodedStrings[19] + key + decodedStrings[29], e);
                methodName = decodedStrings[21];
                test.baseline();
                return null;
            } catch (InvocationTargetException ite) {
                // A RuntimeException cause is returned unwrapped; any other cause is only logged,
                // baseline() is not called, and the method falls through to return null.
                if (ite.getCause() instanceof RuntimeException) {
                    Logger.errorAlways(logTag, decodedStrings[27] + methodName + decodedStrings[36] + key + decodedStrings[32], ite);
                    return (RuntimeException) ite.getCause();
                }
                Logger.errorAlways(logTag, decodedStrings[15] + methodName + decodedStrings[39] + key + decodedStrings[10], ite);
            }
        } catch (RuntimeException e) {
            Logger.errorAlways(logTag, decodedStrings[20] + methodName + decodedStrings[34] + key + decodedStrings[22], e);
            return e;
        }
        return null;
    }

    /**
     * Only a ForcedTest stored under the formatted key overrides the method choice; a missing
     * value or a value of another type just logs and lets invokeTestMethod use its default name.
     */
    public RuntimeException runTestByKey(String key, ApptimizeTest test) {
        ForcedTest debugTest = null;
        try {
            String variableKey = KeyFormatter.format(decodedStrings[48], null, key);
            AttributeValue value = experimentManager.getVariable(variableKey);
            if (value == null) {
                Logger.debugAlways(logTag, decodedStrings[46] + key + decodedStrings[45]);
            } else if (value instanceof ForcedTest) {
                debugTest = (ForcedTest) value;
            } else {
                Logger.infoAlways(logTag, decodedStrings[49] + key + decodedStrings[44]);
            }
        } catch (Exception e) {
            // A failure while looking up the variable skips reflection entirely and runs
            // baseline() directly.
            Logger.debug(logTag, decodedStrings[47], e);
            try {
                // shouldn't normally reach here, but tests can throw what they like
                test.baseline();
                return null;
            } catch (RuntimeException f) {
                return f;
            }
        }
        return invokeTestMethod(test, debugTest, key, experimentManager);
    }

    public ExperimentManager getExperimentManager() {
        return experimentManager;
    }

    public EventManager getUpdateScheduler() {
        return updateScheduler;
    }

    public PropertyStore getSettings() {
        return environment.getSettings();
    }

    public void trackEvent(String key) {
        experimentManager.trackEvent(key);
    }

    public void setDouble(String key, double num) {
        experimentManager.addValue(key, num);
    }

    public void trackDouble(String key, double num) {
        experimentManager.logValue(key, num);
    }

    public void trackEvent(String eventName, EventData eventData, Map<String, Object> dataMap) {
        // The caller's map is copied into a new HashMap, and a null map becomes an empty one, so
        // the manager always receives a non-null map that later changes by the caller do not
        // reach.
        HashMap<String, Object> userMap = dataMap == null ? new HashMap<String, Object>() : new HashMap<>(dataMap);

        experimentManager.logEventWithType(eventName, eventData, userMap);
    }

    /**
     * Falls back to the variable's default value when the server value is missing, has a different
     * type, or fails the declared-value check; the test is enrolled only when all these checks
     * pass, and the casts to T are unchecked.
     */
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        Object defaultValue = VariableAccessor.getDefaultValue(var);

        String key = VariableAccessor.getKey(var);
        AttributeValue av = experimentManager.getVariable(key);
        if (av == null) {
            Logger.debugAlways(logTag, decodedStrings[70] + KeyFormatter.describe(key) + decodedStrings[64]);
            return (T) defaultValue;
        } else if (!av.getType().equals(VariableAccessor.getType(var))) {
            Logger.errorAlways(logTag, decodedStrings[67] + KeyFormatter.describe(key) + decodedStrings[60] + av.getType() + decodedStrings[66]);
            environment.getErrorReporter()
                    .recordEvent(ErrorCode.VARIABLE_MISMATCH);
            return (T) defaultValue;
        }
        // When a declared value exists, the server value must be a StringVariable whose text
        // equals it exactly; for example a declared "a" against a server "b" logs, records
        // VARIABLE_MISMATCH and returns the default.
        String appPrivate = VariableAccessor.getDeclaredValue(var);
        if (appPrivate != null) {
            if (!(av instanceof StringVariable)) {
                Logger.errorAlways(logTag, decodedStrings[63] + KeyFormatter.describe(key) + decodedStrings[62]);
                environment.getErrorReporter()
                        .recordEvent(ErrorCode.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }

            String serverPrivate = ((StringVariable) av).getValue();
            if (!appPrivate.equals(serverPrivate)) {
                Logger.errorAlways(logTag, decodedStrings[69] + KeyFormatter.describe(key) + decodedStrings[61] + serverPrivate + decodedStrings[65]);
                environment.getErrorReporter()
                        .recordEvent(ErrorCode.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }
        }
        // Enrollment follows every check, so mismatched or missing variables never enroll the
        // user.
        experimentManager.enrollInTest(key);
        Object returnValue;
        // Even when enrolled, a variable flagged to use the default returns the app's default
        // rather than the server value.
        if (av.usesDefault()) {
            returnValue = defaultValue;
        } else {
            returnValue = av.getCurrentValue();
        }
        Logger.infoAlways(logTag, decodedStrings[59] + KeyFormatter.describe(key) + decodedStrings[68] + returnValue + "");
        return (T) returnValue;
    }

    /**
     * Attributes are updated before sendKeys so that any keys sent reflect the change; a null
     * scheduler just skips the send.
     */
    public void updateAttributes(Map<String, Object> data) {
        experimentManager.updateAttributes(data);
        EventManager es = getUpdateScheduler();
        if (es != null) {
            es.sendKeys();
        }
    }

    /**
     * Same order as updateAttributes: store the attribute first, then trigger a send if a
     * scheduler exists.
     */
    public void setUserAttribute(AttributeKey location, String key, Object value) {
        experimentManager.setAttribute(location, key, value);
        EventManager es = getUpdateScheduler();
        if (es != null) {
            es.sendKeys();
        }
    }

    public void setUserAttributes(AttributeKey location, Map<String, Object> properties) {
        experimentManager.setAttributes(location, properties);
        EventManager es = getUpdateScheduler();
        if (es != null) {
            es.sendKeys();
        }
    }

    /**
     * Clearing also triggers a send, so removals propagate like additions.
     */
    public void removeUserAttribute(AttributeKey location) {
        experimentManager.clearAttribute(location);
        EventManager es = getUpdateScheduler();
        if (es != null) {
            es.sendKeys();
        }
    }

    public Map<String, Object> getUserAttributes(AttributeKey location) {
        return experimentManager.getAttributesByType(location);
    }

    /**
     * Shortcut for getAttribute with the USER location.
     */
    public Object getUserValue(String key) {
        return getAttribute(AttributeKey.USER, key);
    }

    public Object getAttribute(AttributeKey location, String key) {
        return experimentManager.getAttribute(location, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return experimentManager.getTestInfoMap();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        return experimentManager.getInstantUpdateMap();
    }

    public Map<Long, Map<String, Object>> getTimedAttributes() {
        return experimentManager.getTestsSummary();
    }

    /**
     * The log shows a placeholder when uid is null; the listener is registered before the manager
     * receives the new id.
     */
    public void setUserIdentifier(String uid) {
        DebugLog.log(decodedStrings[3] + (uid == null ? decodedStrings[4] : uid));
        DeviceInfoUtils.registerListener(appContext, uid);
        experimentManager.setCustomerUserId(uid);
    }

    public String getDeviceId() {
        return experimentManager.getDeviceId();
    }

    public String getSessionId() {
        return experimentManager.getSessionId();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentManager.setExperimentRunListener(listener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener listener) {
        experimentManager.setTestRunListener(listener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        experimentManager.setTestEnrollmentListener(listener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentManager.addExperimentsProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentManager.removeExperimentsProcessedListener(listener);
    }

    /**
     * Immutable set of the only keys validateProperties accepts.
     */
    final static Set<String> validPropertyKeys;

    static {
        Set<String> keys = new HashSet<>();
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        validPropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Stops at the first key that is outside validPropertyKeys or whose getProperty result is
     * null, which Properties returns for non-String values, and throws ConfigException naming it;
     * accepted values are trimmed in place, so callers see trimmed values afterwards.
     */
    public static void validateProperties(Properties properties) {
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            String value = properties.getProperty(key);
            if (value == null || !validPropertyKeys.contains(key)) {
                throw new ConfigException(decodedStrings[53] + key);
            }
            properties.setProperty(key, value.trim());
        }
    }

    final static Map<String, String> environmentMap;

    static {
        Map<String, String> em = new HashMap<>();
        em.put(decode(toChars("")), decode(toChars("")));
        em.put(decode(toChars("")), decode(toChars("")));
        environmentMap = Collections.unmodifiableMap(em);
    }

    /**
     * A directly set value takes precedence and is returned as is; otherwise the alternate key's
     * value is translated through environmentMap.
     */
    public static String getEnvironment(Properties properties) {
        if (properties.containsKey(decodedStrings[51])) {
            return properties.getProperty(decodedStrings[52]);
        }
        return lookupMapped(properties, decodedStrings[50], environmentMap);
    }

    final static Map<String, String> platformMap;

    static {
        Map<String, String> pm = new HashMap<>();
        pm.put(decode(toChars("")), decode(toChars("")));
        pm.put(decode(toChars("")), decode(toChars("")));
        platformMap = Collections.unmodifiableMap(pm);
    }

    /**
     * Same precedence as getEnvironment, with platformMap as the translation table.
     */
    public static String getPlatform(Properties properties) {
        if (properties.containsKey(decodedStrings[42])) {
            return properties.getProperty(decodedStrings[40]);
        }
        return lookupMapped(properties, decodedStrings[41], platformMap);
    }

    final static Map<String, String> logLevelMap;

    static {
        Map<String, String> lm = new HashMap<>();
        lm.put(decode(toChars("")), decode(toChars("")));
        lm.put(decode(toChars("")), decode(toChars("")));
        logLevelMap = Collections.unmodifiableMap(lm);
    }

    /**
     * Same precedence again, translated through logLevelMap.
     */
    public static String getLogLevel(Properties properties) {
        if (properties.containsKey(decodedStrings[56])) {
            return properties.getProperty(decodedStrings[55]);
        }
        return lookupMapped(properties, decodedStrings[54], logLevelMap);
    }

    /**
     * Returns null when the key is absent, the table's mapped value when the setting is one of the
     * table's keys, and throws ConfigException naming the key and the offending value otherwise.
     */
    private static String lookupMapped(Properties properties, String key, Map<String, String> table) {
        if (properties.containsKey(key)) {
            String easyValue = properties.getProperty(key);
            if (!table.containsKey(easyValue)) {
                throw new ConfigException(decodedStrings[1] + key + decodedStrings[2] + easyValue);
            }
            return table.get(easyValue);
        }
        return null;
    }

    /**
     * Yields null unless a platform resolves, and getPlatform may itself throw for an unmapped
     * value; a present value is parsed as a long and clamped, so "500" becomes 3000 with a warning
     * while "10000" stays 10000, and a non-numeric value throws ConfigException.
     */
    public static Long getPollInterval(Properties properties) {
        if (getPlatform(properties) == null) {
            return null;
        }

        String strValue = properties.getProperty(decodedStrings[72]);
        if (strValue != null) {
            try {
                Long poll = Long.parseLong(strValue);
                if (poll == null) {
                    return null;
                }
                if (poll < 3000) {
                    poll = 3000L;
                    Logger.warningAlways(logTag, decodedStrings[73]);
                }
                return poll;
            } catch (NumberFormatException ignored) {
                throw new ConfigException(decodedStrings[71]);
            }
        }
        return null;
    }

    /**
     * Same rules as getPollInterval under its own key: platform required, minimum 3000,
     * ConfigException when parsing fails.
     */
    public static Long getSyncInterval(Properties properties) {
        if (getPlatform(properties) == null) {
            return null;
        }
        String strValue = properties.getProperty(decodedStrings[7]);
        if (strValue != null) {
            try {
                Long sync = Long.parseLong(strValue);
                if (sync == null) {
                    return null;
                }
                if (sync < 3000) {
                    sync = 3000L;
                    Logger.warningAlways(logTag, decodedStrings[6]);
                }
                return sync;
            } catch (NumberFormatException ignored) {
                throw new ConfigException(decodedStrings[5]);
            }
        }
        return null;
    }

    /**
     * Three-state result: null when the key is absent, otherwise Boolean.valueOf, which is true
     * only for "true" in any letter case and false for anything else.
     */
    public static Boolean getEnabledFlag(Properties properties) {
        String enabledString = properties.getProperty(decodedStrings[0]);
        return enabledString != null ? Boolean.valueOf(enabledString) : null;
    }

    public static String getAppId(Properties properties) {
        return properties.getProperty(decodedStrings[58]);
    }

    /**
     * Absent or non-"true" values both give false.
     */
    public static boolean isDebugEnabled(Properties properties) {
        String enabledString = properties.getProperty(decodedStrings[57]);
        return enabledString != null && Boolean.valueOf(enabledString);
    }

    public static boolean isOfflineModeEnabled(Properties properties) {
        String enabledString = properties.getProperty(decodedStrings[43]);
        return enabledString != null && Boolean.valueOf(enabledString);
    }

    public void start() {
        initialize(primaryCache, secondaryCache, appContext, environment);
    }

    /**
     * Caches load first, then the preference store is cleared, stale session files purged, and
     * Utils configured with the image cache directory.
     */
    public static void initialize(JsonFileStore primaryCache, JsonFileStore secondaryCache, Context appContext, SdkEnvironment environment) {
        loadCaches(primaryCache, secondaryCache);
        PreferenceStore.getInstance().clear(appContext);
        SessionCache.purgeStaleFiles(appContext, environment);
        Utils.configure(ImageCache.cacheDirectory(appContext));
    }

    public static void loadCaches(JsonFileStore primaryCache, JsonFileStore secondaryCache) {
        // Disk access is permitted only for these loads; the previous thread policy is restored in
        // finally even if a load throws.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            primaryCache.load();
            secondaryCache.load();
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    public Context getContext() {
        return appContext;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static String defaultString = decode(toChars(""));

    /**
     * Runs the given test for the named experiment.
     *
     * @param testClass test class
     * @param experimentName experiment name
     * @param allVariationNames variation names
     * @return exception returned by a test method; null if none
     */
    public RuntimeException runTest(ApptimizeTest testClass, String experimentName, String allVariationNames) {
        // Wrapping the experiment name in a ForcedTest makes invokeTestMethod take the method name
        // from it and enroll under the experiment key before invoking.
        ForcedTest ft = new ForcedTest(experimentName, allVariationNames, false, null, null);
        return invokeTestMethod(testClass, ft, experimentName, experimentManager);
    }

    /**
     * Holds 74 entries read by index throughout the class; this initializer comes after the other
     * static blocks, which is harmless because those blocks call only toChars and decode and never
     * read this array.
     */
    private static final String[] decodedStrings;

    static {
        // Each slot is filled by the same two-step toChars then decode transformation.
        String[] values = new String[74];
        for (int index = 0; index < values.length; index++) {
            values[index] = decode(toChars(""));
        }
        decodedStrings = values;
    }

    // First step of the string de-obfuscation: single characters are masked separately.
    private static char[] toChars(String value) {
        // Empty input comes back unchanged, as does any input of two or more characters; only a
        // one-character input is altered.
        char[] chars = value.toCharArray();
        if (chars.length == 0) {
            return chars;
        }
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        // The lone character is XORed with 0x42 here and again with 114 in decode, so 'A' (0x41)
        // becomes 0x03 and then 0x71.
        chars[0] ^= 0x42;
        return chars;
    }

    // Second step of the string de-obfuscation: each character is XORed with a repeating five-value key.
    private static String decode(char[] chars) {
        // The mask depends only on the position modulo 5, so index 7 uses 68; because XOR is its
        // own inverse, running the same array through twice restores it.
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 66;
                    break;
            }
            // The input array is overwritten in place, so the caller's char array no longer holds
            // its original contents.
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // Interning makes equal results share one String instance; an empty array yields the empty
        // string.
        return new String(chars).intern();
    }
}
