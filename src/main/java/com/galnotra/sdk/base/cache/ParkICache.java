package com.galnotra.sdk.base.cache;

/**
 * A key-value cache of objects.
 */
public interface ParkICache {
    <T> boolean saveObjectForKey(String key, T t);

    /**
     * The stored value, or defaultValue when there is none.
     */
    <T> T getObjectForKey(String key, T defaultValue);

    boolean removeObjectForKey(String key);

    void clear();

    boolean contains(String key);
}
