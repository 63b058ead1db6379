/*
 * Holds a single package-visible PeriodicTask field named session and nothing else.
 */
package com.apptimize;

class SessionController {
    PeriodicTask session;
}
