/*
 * get checks the cache under its lock and builds a missing instance through its no-arg
 * constructor, private ones included. It then caches the instance, so every later call for that
 * class gets the same object.
 */
package com.galnotra.sdk.base.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * One handler instance per class, built with its no-arg constructor on first request.
 */
public final class HandlerFactory {

    private static final Map<Class<?>, Object> HANDLERS = new HashMap<>();

    private HandlerFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz) {
        synchronized (HANDLERS) {
            Object handler = HANDLERS.get(clazz);
            if (handler == null) {
                try {
                    java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    handler = constructor.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create handler " + clazz.getName(), e);
                }
                HANDLERS.put(clazz, handler);
            }
            return (T) handler;
        }
    }
}
