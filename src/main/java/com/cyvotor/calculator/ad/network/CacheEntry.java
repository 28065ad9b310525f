/*
 * Pairs a loaded value with its creation time and treats it as usable for under 55 minutes, so it
 * is fresh at 54 minutes and stale at 55.
 */
package com.cyvotor.calculator.ad.network;

import java.util.concurrent.TimeUnit;

public class CacheEntry<T> {
    T value;
    long loadedAt;

    public CacheEntry(T value) {
        this.value = value;
        this.loadedAt = System.currentTimeMillis();
    }

    public boolean isFresh() {
        return System.currentTimeMillis() - loadedAt < TimeUnit.MINUTES.toMillis(55);
    }

    public T getValue() {
        return value;
    }
}
