package com.galnotra.sdk.base;

/**
 * Components that the SDK runtime creates and tears down with itself.
 */
public interface LifeCycleInterface {
    void onCreate();

    void onDestroy();
}
