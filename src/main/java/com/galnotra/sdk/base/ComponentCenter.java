package com.galnotra.sdk.base;

import android.util.SparseArray;

/**
 * Keeps components under integer ids. A component is built by createComponent on its first
 * request and cached; an id that yields null is asked again on the next request.
 */
public abstract class ComponentCenter<T> {

    private final SparseArray<T> mComponents = new SparseArray<>();

    public T getComponent(int componentId) {
        synchronized (mComponents) {
            T component = mComponents.get(componentId);
            if (component == null) {
                component = createComponent(componentId);
                if (component != null) {
                    mComponents.put(componentId, component);
                }
            }
            return component;
        }
    }

    protected abstract T createComponent(int componentId);
}
