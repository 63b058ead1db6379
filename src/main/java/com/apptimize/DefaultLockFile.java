/*
 * acquire and release both return at once, so callers never block.
 */
package com.apptimize;

// No lock: used until the lock file's directory is known.
class DefaultLockFile extends LockFile {
    @Override
    public void acquire() {
    }

    @Override
    public void release() {
    }
}
