/*
 * Delivers one unenrollment event. It writes a fixed debug line, then calls the listener's
 * unenrolled callback with the stored test info and reason. All values are captured at
 * construction, so the callback gets the state from when the task was built rather than when it
 * runs.
 */
package com.apptimize;

class UnenrollmentNotifyTask extends BaseTask
{
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final Apptimize.UnenrollmentReason reason;
    final ApptimizeTestInfo testInfo;
    private static final String tag;
    final ExperimentManager manager;
    UnenrollmentNotifyTask(ExperimentManager manager,
                           Apptimize.OnTestEnrollmentChangedListener listener,
                           ApptimizeTestInfo testInfo,
                           Apptimize.UnenrollmentReason reason)
    {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }
    @Override
    public void run()
    {
        // Logging comes before the callback, so the line appears even if the listener throws.
        DebugLog.log(tag);
        listener.onUnenrolledInTest(this.testInfo,
                                                               this.reason);
    }

    // Decodes the XOR-obfuscated log string.
    static
    {
        // Each char is XORed with keys[q % 5], and the result is interned once at class load.
        char[] toks = "".toCharArray();
        int[] keys = { 88, 75, 84, 111, 82 };
        for (int q = 0; q < toks.length; q++)
        {
            toks[q] = (char) (toks[q] ^ keys[q % 5]);
        }
        tag = new String(toks).intern();
    }
}
