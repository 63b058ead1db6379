/*
 * Supplies a value of type E on each call to fetch.
 */
package com.apptimize;

public interface Fetchable<E> {
    E fetch();
}
