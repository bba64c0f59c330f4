/*
 * Delivers the registration flag and an error code together in one call.
 */
package com.galnotra.sdk.common.callback;

/**
 * 设备是否已注册的查询结果
 */
public interface DeviceQueryCallback {
    void onResult(boolean isRegister, int errCode);
}
