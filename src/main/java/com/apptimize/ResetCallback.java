package com.apptimize;

class ResetCallback {
    final EventTransport outer;

    ResetCallback(EventTransport outer) {
        this.outer = outer;
    }
}
