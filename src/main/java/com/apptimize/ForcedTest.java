/*
 * A StringVariable whose value names the method to run: getMethodName returns the stored string
 * value, and getType returns the empty type that code-block keys are built with.
 */
package com.apptimize;

// A code block's chosen variant: its value is the name of the test method to call.
public class ForcedTest extends StringVariable {
    public ForcedTest(String keyName, String methodName, boolean defaultValue, EventDependencies store, AttributeDependencies options) {
        super(keyName, methodName, defaultValue, store, options);
    }

    public String getMethodName() {
        return stringValue;
    }

    // The code-block type, the same blank that ApptimizeManager builds code-block keys with.
    @Override
    public String getType() {
        return "";
    }
}
