package com.apptimize;

class ViewHelper {
    final ViewWrapperFactory factory;

    ViewHelper(ViewWrapperFactory factory) {
        this.factory = factory;
    }
}
