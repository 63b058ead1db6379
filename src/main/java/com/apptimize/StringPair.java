/*
 * Holds two strings that cannot be reassigned; the constructor accepts null for either one.
 */
package com.apptimize;

public class StringPair
{
    public final String first;
    public final String second;
    
    public StringPair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
}
