/*
 * One method that returns a text description of the entry.
 */
package com.apptimize;

// What a change puts at the end of a view path: a property change or an event.
interface Entry {
    String describe();
}
