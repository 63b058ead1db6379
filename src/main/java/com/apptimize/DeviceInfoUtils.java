/*
 * Gathers device, app and process facts for the SDK and keeps the costly or one-time answers in
 * static fields. A static initializer first fills a string table, which every other method reads
 * by index for preference keys, reflective names, JSON keys and log messages, so no method may run
 * before class initialization finishes. Version and first-run state is computed once from the
 * package manager and the PreferenceStore. The debuggable flag and the CPU ABI are also cached
 * after their first lookup. Clipboard reads, process lookups and main-thread dispatch use the
 * system services handed in through the Context.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtils {
    /**
     * Holds the decoded strings by fixed index; all 54 slots are filled by the static block below,
     * and the indexes used later in the class must stay within that count.
     */
    private static final String stringTable[] = new String[54];

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Decode each entry with a key that rotates over the character position
        for (int index = 0; index < encoded.length; index++) {
            // The key is picked by the character's position modulo 5, so positions 0, 5 and 10
            // share one key, and position 7 uses the same key as position 2; XOR is its own
            // inverse, so applying the same key again restores the input.
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 25;
                        break;
                    default:
                        key = 27;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning lets equal decoded entries share one String instance.
            stringTable[index] = new String(chars).intern();
        }
    }

    /**
     * Used as the log tag for every Logger call in this class.
     */
    public static final String className = DeviceInfoUtils.class.getSimpleName();
    /**
     * Null means the version check has not run yet; checkVersion sets this and versionChanged
     * together, so reading one fills both.
     */
    private static Boolean isFirstRun = null;
    private static Boolean versionChanged = null;
    /**
     * The subject-name parts a signing certificate must fully contain for computeDebuggable to
     * report the build as debuggable.
     */
    private static final Set<String> expectedCertificateParts = new HashSet<>(Arrays.asList(
            stringTable[51],
            stringTable[53],
            stringTable[52]
    ));

    /**
     * Null when no main looper exists at class load; runOnMainThread then falls back to an
     * executor.
     */
    private static final Handler mainHandler = (Looper.getMainLooper() != null) ? new Handler(Looper.getMainLooper()) : null;

    /**
     * Cached results for isDebuggable and getCpuAbi; null means not yet computed.
     */
    private static Boolean debuggable = null;
    private static String cpuAbi = null;

    /**
     * Returns the id stored under the preference key at stringTable[40]. If none exists, the
     * holder is passed to PreferencesGuidWriter inside a PreferenceStore edit, and whatever the
     * holder contains afterwards is returned, which can still be null. The AtomicReference lets
     * that writer hand a value back out of the edit. configProvider is not read here.
     */
    public static String loadStoredId(Context context, SdkEnvironment configProvider) {
        Context appContext = context.getApplicationContext();
        final AtomicReference<String> storedUid = new AtomicReference<>(null);

        storedUid.set(PreferenceStore.getInstance().getString(appContext, stringTable[40], null));
        if (storedUid.get() == null) {
            PreferenceStore.getInstance().edit(appContext, new PreferencesGuidWriter(storedUid));
        }

        return storedUid.get();
    }

    // =============================================================================================
    // Version Utils
    // =============================================================================================

    /**
     * Checks whether no app version has been stored yet, i.e. whether this is the app's first run
     */
    public static boolean checkFirstRun(Context context, SdkEnvironment configProvider) {
        // Unboxing is safe after checkVersion, because it assigns both flags before any return,
        // including the early return on a failed package lookup.
        if (isFirstRun == null) {
            checkVersion(context, configProvider);
        }
        return isFirstRun;
    }

    /**
     * Checks whether the version has changed since the app was last run
     */
    public static boolean hasVersionChanged(Context context, SdkEnvironment configProvider) {
        if (versionChanged == null) {
            checkVersion(context, configProvider);
        }
        return versionChanged;
    }

    /**
     * Both flags start false, so a failed package lookup leaves the run counted as neither first
     * nor changed. Otherwise the current version string is compared with the stored one, and a new
     * version string is written to preferences.
     */
    private static void checkVersion(Context context, SdkEnvironment configProvider) {
        isFirstRun = false;
        versionChanged = false;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(className, stringTable[27], e);
            // return if we don't have our own package name
            return;
        }
        // The name and code are joined with a space, so versionName "2.1" and versionCode 42 give
        // "2.1 42", and a change in either part counts as a version change.
        String currentVersionName = pInfo.versionName + " " + pInfo.versionCode;
        String lastVersionName = PreferenceStore.getInstance().getString(context, stringTable[25], null);
        // A missing stored value means no earlier run recorded a version, so the run counts as
        // first and the version as changed.
        isFirstRun = (lastVersionName == null);
        if (lastVersionName == null || !currentVersionName.equals(lastVersionName)) {
            versionChanged = true;
            PreferenceStore.getInstance().putString(context, stringTable[26], currentVersionName);
        }
    }

    /**
     * Returns null when nothing is stored under the key at stringTable[31].
     */
    public static String getStoredToken(Context context) {
        return PreferenceStore.getInstance().getString(context, stringTable[31], null);
    }

    /**
     * Delegates the write of uid to a UserIdStorer run inside a PreferenceStore edit.
     */
    public static void registerListener(Context context, String uid) {
        PreferenceStore.getInstance().edit(context, new UserIdStorer(uid));
    }

    // =============================================================================================
    // Threading and UI State
    // =============================================================================================

    /**
     * Checks if we are running on the main thread
     */
    public static boolean isOnMainThread() {
        // Threads without a Looper have a null myLooper, so they compare unequal to the main
        // looper and report false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * False when no current activity can be found, as well as when it lacks focus.
     */
    public static boolean hasWindowFocus(Context context) {
        Activity activity = getCurrentActivity(context);
        return (activity != null && activity.hasWindowFocus());
    }

    /**
     * Returns the Activity behind the given context, or else the first activity found through
     * reflection whose paused flag is not set.
     */
    public static Activity getCurrentActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity)context;
        }
        if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof Activity)
                return (Activity) base;
        }

        // If another thread holds the lock, no reflection is tried and null is returned at once
        // instead of waiting.
        if (ReflectionLock.tryLock()) {
            try {
                Class activityThreadClass = Class.forName(stringTable[19]);
                Method method = activityThreadClass.getMethod(stringTable[13]);
                // The method is invoked with a null receiver, so it must be static; its result is
                // the instance whose field is read next.
                Object currentActivityThread = method.invoke(null);

                Field activitiesField = activityThreadClass.getDeclaredField(stringTable[18]);
                activitiesField.setAccessible(true);

                Object activities = activitiesField.get(currentActivityThread);
                if (activities != null) {
                    // Records are taken in the map's iteration order, and the first one whose
                    // paused field is false wins, even if others are also unpaused.
                    for (Object activityRecord : ((Map) activities).values()) {
                        Class activityRecordClass = activityRecord.getClass();
                        Field pausedField = activityRecordClass.getDeclaredField(stringTable[17]);
                        pausedField.setAccessible(true);
                        if (!pausedField.getBoolean(activityRecord)) {
                            Field resumedField = activityRecordClass.getDeclaredField(stringTable[12]);
                            resumedField.setAccessible(true);
                            // The returned value is cast to Activity; a value of another type ends
                            // up in the ClassCastException branch and null is returned.
                            return (Activity)resumedField.get(activityRecord);
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                Logger.errorRemote(className, stringTable[21], e);
            } catch (IllegalAccessException e) {
                Logger.errorRemote(className, stringTable[16], e);
            } catch (InvocationTargetException e) {
                Logger.errorRemote(className, stringTable[15], e);
            } catch (NoSuchFieldException e) {
                Logger.errorRemote(className, stringTable[23], e);
            } catch (NoSuchMethodException e) {
                Logger.errorRemote(className, stringTable[14], e);
            } catch (ClassCastException e) {
                Logger.errorRemote(className, stringTable[24], e);
            } catch (NullPointerException e) {
                Logger.errorRemote(className, stringTable[22], e);
            } catch (Exception e) {
                Logger.errorRemote(className, stringTable[20], e);
            } finally {
                // The lock is released only on the path that acquired it, whether the lookup
                // returned, failed or found nothing.
                ReflectionLock.unlock();
            }
        }
        return null;
    }

    /**
     * Synchronized so the first call computes the flag once, and later calls return the cached
     * value without checking again.
     */
    public static synchronized boolean isDebuggable(Context context, SdkEnvironment configProvider) {
        if (debuggable != null) {
            return debuggable;
        }

        debuggable = computeDebuggable(context, configProvider);

        return debuggable;
    }

    private static boolean computeDebuggable(Context context, SdkEnvironment configProvider) {
        // Primary test: debuggable flag of the installed application
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The application's own debuggable flag settles the question without reading certificates.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        // Secondary test: actual signing certificate.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warningAlways(className, stringTable[43], e);
            return false;
        }
        final CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance(stringTable[46]);
        } catch (CertificateException e) {
            Logger.warningAlways(className, stringTable[45], e);
            return false;
        }
        // Each signing certificate is parsed on its own; a parse failure is logged and the loop
        // moves on to the next signature.
        for (Signature signature : packageInfo.signatures) {
            try {
                X509Certificate x509Certificate = (X509Certificate) certificateFactory
                        .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                HashSet<String> subjectParts = new HashSet<>(Arrays.asList(x509Certificate.getSubjectX500Principal().getName().split("")));
                // One matching certificate is enough to return true.
                if (subjectParts.containsAll(expectedCertificateParts)) {
                    return true;
                }

                // Report the certificate only when a config provider is available
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && configProvider != null) {
                    configProvider.getErrorReporter().recordWithData(ErrorCode.DEBUG_CERTIFICATE, new CertificateDetails(x509Certificate));
                }
            } catch (CertificateException e) {
                Logger.warning(className, stringTable[44], e);
            }
        }

        return false;
    }

    /**
     * An explicit device name in the options wins; otherwise the model is joined with the first
     * six characters of sdkKey, so model "Pixel 7" and key "abcdef123" give "Pixel 7 abcdef". A
     * key shorter than six characters makes substring throw.
     */
    public static String getDeviceName(ApptimizeOptions options, String sdkKey) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        return Build.MODEL + " " + sdkKey.substring(0, 6);
    }

    /**
     * The JSON keys and two constant values come from the string table; the app version comes from
     * getAppVersionName, so a failed package lookup gives its fallback value rather than an error.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean isOfflineMode) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(stringTable[3], stringTable[5]);
        deviceInfo.put(stringTable[4], stringTable[6]);
        deviceInfo.put(stringTable[1], Build.VERSION.RELEASE);
        deviceInfo.put(stringTable[2], isOfflineMode);
        String version = getAppVersionName(context);
        deviceInfo.put(stringTable[0], version);
        return deviceInfo;
    }

    /**
     * The ABI is looked up once; the later ABI checks all read this cached value.
     */
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            // From API level 21 on, the first entry of SUPPORTED_ABIS is the device's most
            // preferred ABI.
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }
        return cpuAbi;
    }

    /**
     * An ABI must start with one prefix, must not equal one exact value, and must not be excluded
     * by isExcludedAbi; failing any check returns false.
     */
    public static boolean isSupportedAbi() {
        String abi = getCpuAbi();
        if (!abi.startsWith(stringTable[10])) {
            return false;
        }
        if (abi.equals(stringTable[9])) {
            return false;
        }
        if (isExcludedAbi()) {
            return false;
        }
        return true;
    }

    /**
     * Excluded when the ABI equals one value or starts with another prefix, both taken from the
     * string table.
     */
    public static boolean isExcludedAbi() {
        String abi = getCpuAbi();
        return abi.equals(stringTable[33]) || abi.startsWith(stringTable[32]);
    }

    public static boolean endsWithAbiSuffix() {
        return getCpuAbi().endsWith(stringTable[7]);
    }

    public static boolean isExactAbi() {
        return getCpuAbi().equals(stringTable[11]);
    }

    /**
     * On the main thread the clipboard is read directly, with a missing service or a
     * SecurityException giving null. On any other thread the read runs on a separate
     * ClipboardReadThread, and this thread blocks in join until it ends.
     */
    private static ClipData getClipData(Context context) {
        if (isOnMainThread()) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(stringTable[48]);
                if (clipboard == null) {
                    Logger.warningAlways(className, stringTable[50]);
                    return null;
                }

                return clipboard.getPrimaryClip();
            } catch (SecurityException e) {
                Logger.warningAlways(className, stringTable[49]);
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            // read on a helper thread and wait for the result
            final AtomicReference<ClipData> clipData = new AtomicReference<>(null);
            // The helper thread stores its result in the shared AtomicReference, which is read
            // only after join returns.
            Thread thread = new ClipboardReadThread(context, clipData);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.infoAlways(className, stringTable[47]);
                // Interrupted.interrupted() clears the current thread's interrupt status before
                // null is returned.
                Thread.interrupted();
                return null;
            }
            return clipData.get();
        }
    }

    public static String getClipboardText(Context context) {
        ClipData clip = getClipData(context);
        // Both a missing clip and an empty one give null; only the text of the first item is used.
        if (clip == null ||clip.getItemCount() == 0) {
            Logger.verboseAlways(className, stringTable[42]);
            return null;
        }

        CharSequence text = clip.getItemAt(0).getText();
        if (text == null) {
            return null;
        }

        return text.toString();
    }

    // =============================================================================================
    // Process info
    // =============================================================================================

    /**
     * Returns whether the current process is the main user app process.
     */
    public static boolean isMainProcess(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // The package's declared process name is compared with the running process's name; an
            // empty name from getCurrentProcessName makes this false unless the declared name is
            // empty too.
            return appInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorAlways(className, stringTable[8]);
        }

        return false;
    }

    /**
     * Returns true if the app has an activity that isn't in the main process.
     */
    public static boolean hasActivityInOtherProcess(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            for (ActivityInfo activity : appInfo.activities) {
                if (!activity.processName.equals(appInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorAlways(className, stringTable[37]);
            // A failed package lookup answers true rather than false.
            return true;
        }

        return false;
    }

    /**
     * Determines the current running process name
     *
     * @param context - Context
     * @return the name of the process (empty if process could not be found)
     */
    public static String getCurrentProcessName(Context context) {
        // Null is returned as an empty string when the service or its process list is missing, and
        // also when no entry matches this process's pid.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(stringTable[29]);

        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager != null ? activityManager.getRunningAppProcesses() : null;

        if (processInfos == null) {
            Logger.warningAlways(className, stringTable[30]);
            return "";
        }

        // Identify pid of current process and get process name from there
        int pid = android.os.Process.myPid();
        // The running-process list is matched by pid, so the name belongs to this process even
        // when the app runs several.
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        Logger.warningAlways(className, stringTable[28]);
        return "";
    }

    /**
     * Matches serviceClassName against each declared service's name exactly; no match, a missing
     * service list or a failed lookup all give an empty string.
     */
    public static String getServiceProcessName(Context context, String serviceClassName) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (appInfo != null && appInfo.services != null) {
                for (ServiceInfo service : appInfo.services) {
                    if (service.name != null && service.name.equals(serviceClassName)) {
                        return service.processName;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorAlways(className, stringTable[36]);
            return "";
        }

        Logger.warningAlways(className, stringTable[35] + serviceClassName + stringTable[34]);
        return "";
    }

    /**
     * Returns the version name of the app, or a fallback value if the package can't be found.
     * @param context android application context
     * @return app version name
     */
    public static String getAppVersionName(Context context) {
        // Starts from the fallback in stringTable[38], which is kept only when the package lookup
        // throws; a found package with a null versionName returns null.
        String appVersionName = stringTable[38];
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(className, stringTable[39], e);
        }
        return appVersionName;
    }

    /**
     * Returns device manufacturer & model concatenated together with a space separator,
     * for example, "Samsung Galaxy S4".
     *
     * @return Device manufacturer & model string.
     */
    public static String getDeviceManufacturerModel() {
        // Only a lowercase first letter is raised, so "samsung" with model "SM-G900" gives
        // "Samsung SM-G900". An empty manufacturer string would make charAt throw.
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    /**
     * Returns the API level of the device as a string.
     * <p>
     * See {@link Build.VERSION_CODES} for a list of values.
     *
     * @return The current API level as a string.
     */
    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Wraps the task in an ActionRunnable and posts it to the main looper's handler. Without a
     * main looper, it goes to EventPriority.executor instead, so the task then runs off the main
     * thread.
     */
    public static void runOnMainThread(final BaseTask runMeLater) {
        final Runnable mainThreadRun = new ActionRunnable(runMeLater);
        if (mainHandler != null) {
            mainHandler.post(mainThreadRun);
        } else {
            EventPriority.executor.submit(mainThreadRun);
        }
    }

    public static File getExternalFile() {
        // Disk writes are permitted while the external storage directory is resolved, and the
        // thread's earlier policy is restored in finally, even if the call throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), stringTable[41]);
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public static void tagCurrentThread() {
        // The thread id is truncated to int, then raised in steps of 100 until it leaves -256..-1;
        // for example, -256 becomes -156, then -56, then 44.
        int tag = (int) Thread.currentThread().getId();
        // Move the tag out of the range -256..-1
        while (tag >= -256 && tag <= -1) {
            tag += 100;
        }
        TrafficStats.setThreadStatsTag(tag);
    }

    /**
     * Places the delimiter only between elements, so an empty collection gives "" and a single
     * element comes back without a delimiter.
     */
    public static String joinStrings(Collection<String> strings, String delimiter) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = strings.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }
}
