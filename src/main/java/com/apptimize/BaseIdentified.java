package com.apptimize;

public abstract class BaseIdentified implements Identifiable
{
    String identifier;

    public BaseIdentified() {
        identifier = DebugLog.keyFor(this);
    }

    public String getIdentifier() {
        return identifier;
    }
}
