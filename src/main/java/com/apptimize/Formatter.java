/*
 * Without a previous bundle a fresh one is created for the variant; otherwise the previous one is
 * copied with the new variant.
 */
package com.apptimize;

// Builds the results bundle of an entered variant, carrying over the one it had.
class Formatter extends MatchCriteria {
    VariantResults format(Experiment variant, VariantResults previous) {
        return previous == null ? VariantResults.create(variant) : VariantResults.copyWith(variant, previous);
    }
}
