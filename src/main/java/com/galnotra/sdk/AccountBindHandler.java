package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.account.base.handler.BindHandler;
import com.galnotra.sdk.base.handler.HandlerFactory;

import java.util.Map;

/**
 * 旧版绑定请求（SDKRuntime 的 handler 1），转交 {@link BindHandler}；结果由 {@link BindObserver} 接收
 */
public class AccountBindHandler {

    private BindHandler handler() {
        return HandlerFactory.get(BindHandler.class);
    }

    public void bind(Map<String, String> params, Bundle extra) {
        handler().accountBind(params, extra);
    }

    /**
     * 用户在界面上手动关联 Play Games
     */
    public void bindPlayGames(Map<String, String> params, Bundle extra) {
        handler().linkGPSMap(params, extra, "manual");
    }

    public void unbindPlayGames() {
        handler().unLinkGPSMap();
    }
}
