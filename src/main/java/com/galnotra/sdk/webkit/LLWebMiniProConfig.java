/*
 * Immutable holder of the three mini program jump values, set once in the constructor and read
 * through getters; no value is checked, so any may be null.
 */
package com.galnotra.sdk.webkit;

/**
 * 跳转微信小程序的配置：小程序 id、页面路径、版本状态
 */
public class LLWebMiniProConfig {
    private final String appId;
    private final String path;
    private final String state;

    public LLWebMiniProConfig(String appId, String path, String state) {
        this.appId = appId;
        this.path = path;
        this.state = state;
    }

    public String getAppId() {
        return appId;
    }

    public String getPath() {
        return path;
    }

    public String getState() {
        return state;
    }
}
