package com.apptimize;

// Builds the results bundle of an entered variant, carrying over the one it had.
class Formatter extends MatchCriteria {
    Bundle2 format(Experiment variant, Bundle2 previous) {
        return previous == null ? Bundle2.create(variant) : Bundle2.copyWith(variant, previous);
    }
}
