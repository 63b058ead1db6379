/*
 * Lists the comparison, logical and presence operators of conditions, with UNKNOWN standing for
 * any token that is not recognized.
 */
package com.apptimize;

enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES_REGEX,
    NOT_MATCHES_REGEX,
    GREATER_THAN,
    GREATER_OR_EQUAL,
    LESS_THAN,
    LESS_OR_EQUAL,
    IS_TRUE,
    MATCHES_VERSION,
    IN_LIST,
    NOT_IN_LIST,
    IN_VERSION_SET,
    AND,
    OR,
    NOT,
    IS_UNDETERMINED,
    IS_DETERMINED,
    ATTRIBUTE_VALUE_MISSING,
    ATTRIBUTE_VALUE_PRESENT,
    HAS_ATTRIBUTE,
    LACKS_ATTRIBUTE,
    IS_KNOWN_OPERATOR,
    IS_UNKNOWN_OPERATOR,
    UNKNOWN;

    // The wire token is the constant's name.
    static Operator fromString(String string) {
        for (Operator operator : values()) {
            if (operator.toString().equals(string)) {
                return operator;
            }
        }
        // A null or unrecognized token, including one that differs only in case, gives UNKNOWN
        // instead of the exception that valueOf would throw.
        return UNKNOWN;
    }
}
