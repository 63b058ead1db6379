package com.apptimize;

final class NoOpTask2 extends Counter {
    @Override
    public void run() {
    }
}
