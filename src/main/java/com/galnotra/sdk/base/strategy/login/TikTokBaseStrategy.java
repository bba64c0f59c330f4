package com.galnotra.sdk.base.strategy.login;

import com.galnotra.sdk.common.util.LLog;

/**
 * TikTok 模块的初始化入口：子类在 init 中按配置初始化各自的 TikTok SDK
 */
public abstract class TikTokBaseStrategy {

    public void init() {
        LLog.d(getClass().getSimpleName(), "init");
    }
}
