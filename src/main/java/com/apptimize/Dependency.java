package com.apptimize;

// An event or attribute that a config node depends on.
public interface Dependency {
}
