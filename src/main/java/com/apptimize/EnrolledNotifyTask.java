/*
 * Delivers one enrollment event: it writes a fixed debug line, then calls the given listener's
 * enrolled callback with the stored test info.
 */
package com.apptimize;

class EnrolledNotifyTask extends BaseTask
{
    final ApptimizeTestInfo testInfo;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ExperimentManager manager;
    private static final String tag;
    EnrolledNotifyTask(ExperimentManager manager,
                             Apptimize.OnTestEnrollmentChangedListener listener,
                             ApptimizeTestInfo testInfo)
    {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
    }
    @Override
    public void run()
    {
        // Logging comes before the callback, so the line is written even if the listener throws.
        DebugLog.log(tag);
        this.listener.onEnrolledInTest(this.testInfo);
    }

    // Decodes the XOR-obfuscated log string.
    static
    {
        // Built once at class load by XORing each char with keys[r % 5], then interning the
        // result.
        char[] toks = "".toCharArray();
        int[] keys = { 11, 55, 30, 99, 84 };
        for (int r = 0; r < toks.length; r++)
        {
            toks[r] = (char) (toks[r] ^ keys[r % 5]);
        }
        tag = new String(toks).intern();
    }
}
