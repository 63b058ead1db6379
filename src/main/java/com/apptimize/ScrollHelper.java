/*
 * A helper whose constructor takes a view wrapper factory but does not keep it.
 */
package com.apptimize;

class ScrollHelper {
    ScrollHelper(ViewWrapperFactory factory) {
    }
}
