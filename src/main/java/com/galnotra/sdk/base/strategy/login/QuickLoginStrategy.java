/*
 * Guest pre-login: doPreLogin reports success with code 0 through onLoginResult at once, passing
 * the given map, or an empty one when it is null.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客（快速）登录：没有第三方授权，游客账号由服务器按设备创建，预登录直接成功。
 * 结果经 onLoginResult 交出，子类可在这里提示错误（shouldShowErrorTip）。
 */
public class QuickLoginStrategy extends BaseLoginStrategy {

    public QuickLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        onLoginResult(true, 0, loginInfo == null ? new HashMap<>() : loginInfo);
    }
}
