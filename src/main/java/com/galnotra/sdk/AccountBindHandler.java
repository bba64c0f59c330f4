/*
 * Forwards legacy bind requests to the BindHandler from HandlerFactory, first rewriting the old
 * email form into the parameters the account module expects. Play Games link and unlink calls pass
 * straight through.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.account.base.handler.BindHandler;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * 旧版绑定请求（SDKRuntime 的 handler 1），转交 {@link BindHandler}；结果由 {@link BindObserver} 接收
 */
public class AccountBindHandler {

    private BindHandler handler() {
        // The handler is looked up on every call rather than kept.
        return HandlerFactory.get(BindHandler.class);
    }

    /**
     * 旧版绑定邮箱以 type 0 表示邮箱账号，验证码放在 pass 中；账号模块以 type 为登录方式，
     * login_mode 1 表示 pass 中是验证码，这里按它的写法转交
     */
    public void bind(Map<String, String> params, Bundle extra) {
        // For example, {type=0, pass=123456} becomes the type and auth_type of TYPE_EMAIL_LOGIN
        // plus login_mode=1, with pass left as it was.
        if ("0".equals(params.get("type"))) {
            // The map is copied before the rewrite, so the caller's map is left unchanged.
            params = new HashMap<>(params);
            params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            params.put("auth_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getAuthType()));
            params.put("login_mode", "1");
        }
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
