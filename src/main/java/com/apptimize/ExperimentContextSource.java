/*
 * Supplies the current targeting context on each call to getValue.
 */
package com.apptimize;

public interface ExperimentContextSource {
    ExperimentContext getValue();
}
