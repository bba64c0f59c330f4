package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;

/**
 * 无 UI 版本给游戏使用的观察者，回调全部来自 {@link SDKObserver}，按需覆写
 */
public class UILessSDKObserver extends SDKObserver {

    public UILessSDKObserver() {
    }
}
