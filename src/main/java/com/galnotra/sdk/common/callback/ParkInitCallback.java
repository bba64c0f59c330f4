/*
 * Reports initialization as either initSuccess or initFail with a string error code.
 */
package com.galnotra.sdk.common.callback;

/**
 * SDK 初始化结果回调
 */
public interface ParkInitCallback {
    void initSuccess();

    void initFail(String errCode);
}
