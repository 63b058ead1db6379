package com.apptimize;

public interface ValueHolder2 {
    FilterState getValue();
}
