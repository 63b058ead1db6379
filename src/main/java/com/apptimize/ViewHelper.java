/*
 * Empty class whose constructor accepts a ViewWrapperFactory and stores no fields.
 */
package com.apptimize;

class ViewHelper {
    ViewHelper(ViewWrapperFactory factory) {
    }
}
