/*
 * Eight modes; their ordinals follow the order declared here, so reordering them changes the
 * ordinal values.
 */
package com.apptimize;

enum TrackingMode {
    INITIAL,
    FOREGROUND,
    PENDING_BACKGROUND,
    BACKGROUND,
    MANUAL,
    AUTOMATIC,
    DEBUG,
    DISABLED
}
