/*
 * An abstract lock whose subclasses define acquire and release; release may throw IOException.
 */
package com.apptimize;

import java.io.IOException;

public abstract class LockFile {
    static final String tag = LockFile.class.getSimpleName();

    public abstract void acquire();

    public abstract void release() throws IOException;
}
