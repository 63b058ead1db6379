/*
 * Code that switches on this type may see values from all three sources, since they share one
 * enum.
 */
package com.apptimize;

// The kinds of change: of the experiment state (VariantManager's listeners), of the app's visibility
// (ActivityTracker) and of a tracked view's state (EnumOrdinals).
public enum ChangeType {
    CHANGED,
    SILENT,
    CLEARED,
    NONE,
    LAUNCHED,
    RESUMED,
    BACKGROUND,
    ADDED,
    REMOVED
}
