/*
 * Generic callback that delivers one result value of type T.
 */
package com.galnotra.sdk;

/**
 * 单值结果回调
 */
public interface CommonResultCallback<T> {

    void onCallback(T data);
}
