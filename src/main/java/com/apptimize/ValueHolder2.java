package com.apptimize;

public interface ValueHolder2 {
    ExperimentContext getValue();
}
