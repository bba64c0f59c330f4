/*
 * Single-method callback that receives one string result, which may be null.
 */
package com.galnotra.sdk;

/**
 * 字符串结果回调，取不到时为 null
 */
public interface StringCallback {
    void onResult(String value);
}
