/*
 * One process-wide reentrant lock: tryLock never waits, and unlock must come only from a thread
 * that holds the lock, or ReentrantLock throws IllegalMonitorStateException.
 */
package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

class ReflectionLock {
    private static final ReentrantLock lock = new ReentrantLock();

    static boolean tryLock() {
        return lock.tryLock();
    }

    static void unlock() {
        lock.unlock();
    }
}
