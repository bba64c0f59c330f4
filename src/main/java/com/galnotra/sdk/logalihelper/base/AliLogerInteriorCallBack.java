/*
 * A callback with one method for a successful send and one for a failed send.
 */
package com.galnotra.sdk.logalihelper.base;

/**
 * 诊断日志客户端的发送结果
 */
public interface AliLogerInteriorCallBack {
    void onSuccess();

    void onFailure();
}
