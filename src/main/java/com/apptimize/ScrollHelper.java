package com.apptimize;

class ScrollHelper {
    final ViewWrapperFactory factory;

    ScrollHelper(ViewWrapperFactory factory) {
        this.factory = factory;
    }
}
