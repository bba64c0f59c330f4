package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.LilithSDKUILess;

/**
 * 无 UI 版本 SDK 的类型标记：LilithSDK.getInstance(LilithUILess.class)。
 * 实例由 LilithSDK.getInstance 按名字创建为 {@link LilithSDKUILess}，本类不单独实例化。
 */
public class LilithUILess extends LilithSDKUILess {

    protected LilithUILess() {
    }
}
