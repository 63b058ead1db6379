/*
 * Closed set of value kinds, ending with UNKNOWN.
 */
package com.apptimize;

enum ValueType {
    SCALAR,
    VALUE_LIST,
    VERSION_SET,
    VERSION_MAP,
    CONDITION_LIST,
    ATTRIBUTE,
    UNKNOWN
}
