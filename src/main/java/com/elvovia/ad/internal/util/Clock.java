/*
 * Gives wall-clock milliseconds through an instance method, so code that holds a Clock can be
 * handed a subclass instead.
 */
package com.elvovia.ad.internal.util;

public class Clock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
