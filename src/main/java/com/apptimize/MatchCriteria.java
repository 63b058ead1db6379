package com.apptimize;

/**
 * A stage of a query: sees each experiment and variant before the query's visitor does.
 */
public abstract class MatchCriteria extends VariantFilter {
}
