/*
 * Empty class with no members, holding no state and no behaviour.
 */
package com.apptimize;

class CounterAccess {
}
