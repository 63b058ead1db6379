/*
 * Builds lookup tables that turn an enum constant's ordinal into a fixed case number starting at
 * 1, one table for TrackingMode and one for ChangeType. Each table is sized to the enum's constant
 * count at run time, and any ordinal left unassigned keeps the default 0.
 */
package com.apptimize;

// Maps enum constants to switch case indexes.
class EnumOrdinals {
    static final int[] changeTypeOrdinals;
    static final int[] trackingModeOrdinals;
    
    static {
        trackingModeOrdinals = new int[TrackingMode.values().length];
        // A NoSuchFieldError from a constant that is absent at run time is swallowed, which leaves
        // that slot at 0 and lets the rest of the table fill.
        try {
            trackingModeOrdinals[TrackingMode.MANUAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            trackingModeOrdinals[TrackingMode.AUTOMATIC.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            trackingModeOrdinals[TrackingMode.DEBUG.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            trackingModeOrdinals[TrackingMode.DISABLED.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        changeTypeOrdinals = new int[ChangeType.values().length];
        try {
            changeTypeOrdinals[ChangeType.CHANGED.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            changeTypeOrdinals[ChangeType.REMOVED.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            changeTypeOrdinals[ChangeType.ADDED.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
    }
}
