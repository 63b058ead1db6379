/*
 * Holds only fields: a lock object, a started flag and an action.
 */
package com.apptimize;

class DeferredStarter {
    final Object lock = new Object();
    boolean started;
    BaseTask action;
}
