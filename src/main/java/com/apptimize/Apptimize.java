package com.apptimize;

public final class Apptimize {
    private static final String TAG = Apptimize.class.getSimpleName();

    // The single manager, set by setup.
    static volatile ApptimizeManager manager;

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

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }

    public enum IsFirstTestRun {
        YES,
        NO
    }

    // The service process reported the SDK disabled: stop the controller.
    public static void disable() {
        ApptimizeManager current = manager;
        if (current != null) {
            current.getExperimentStore().shutdown();
        }
    }

    // The session cannot persist on this device: log why, then start the logging session.
    static void c(String message) {
        Logger.warningAlways(TAG, message);
        d();
    }

    // (Re)starts the debug logging session.
    static void d() {
        DebugLogger.enable();
    }
}
