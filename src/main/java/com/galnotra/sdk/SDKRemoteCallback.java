/*
 * Adds nothing to the base SDKRemoteCallback and exposes that type under this package.
 */
package com.galnotra.sdk;

/**
 * 游戏侧使用的结果回调，与 {@link com.galnotra.sdk.base.service.SDKRemoteCallback} 相同
 */
public abstract class SDKRemoteCallback extends com.galnotra.sdk.base.service.SDKRemoteCallback {

    public SDKRemoteCallback() {
    }
}
