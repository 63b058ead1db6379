package com.apptimize;

import android.app.Activity;

public abstract class BaseIdentified implements Identifiable
{
    String identifier;

    public BaseIdentified() {
        identifier = DebugLog.keyFor(this);
    }

    public String getIdentifier() {
        return identifier;
    }

    // The work to do with the resumed Activity.
    public abstract void apply(Activity activity);
}
