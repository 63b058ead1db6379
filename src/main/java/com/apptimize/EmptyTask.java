/*
 * A BaseTask whose run returns at once without any effect.
 */
package com.apptimize;

final class EmptyTask extends BaseTask {
    @Override
    public void run() {
    }
}
