package com.apptimize;

public abstract class BaseIdentified implements Identifiable
{
    String identifier;

    public BaseIdentified() {
        identifier = LogWriter.nameOf(this);
    }

    public String getIdentifier() {
        return identifier;
    }
}
