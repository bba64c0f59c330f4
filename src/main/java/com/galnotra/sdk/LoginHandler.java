/*
 * Adapter that forwards login requests to the account module's LoginHandler, obtained from
 * HandlerFactory. It takes the SDK context from the strategy when one is given and from SDKRuntime
 * otherwise.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

/**
 * 旧版登录请求（SDKRuntime 的 handler 0），转交账号模块的登录请求；结果由 {@link LoginObserver} 接收
 */
public class LoginHandler {

    public void login(Map<String, String> params, Bundle extra, BaseLoginStrategy strategy) {
        HandlerFactory.get(com.galnotra.sdk.account.base.handler.LoginHandler.class).login(
                strategy != null ? strategy.getSDKContext() : SDKRuntime.getInstance().getSDKContext(),
                params, extra);
    }

    public void requestLogin(Map<String, String> params, Bundle extra, BaseLoginStrategy strategy) {
        login(params, extra, strategy);
    }

    /**
     * 以验证码重新登录（重置账号）
     */
    public void a(Map<String, String> params) {
        // Passes no extra Bundle and no strategy, so the runtime's SDK context is used.
        login(params, null, null);
    }
}
