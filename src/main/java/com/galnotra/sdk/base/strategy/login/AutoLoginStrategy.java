/*
 * Pre-login for auto login: doPreLogin contacts no third party and reports success with code 0 at
 * once, handing the credential map on unchanged; getLoginName labels it "auto".
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动登录：没有第三方授权步骤，登录凭证（所保存用户的 app_uid / app_token，或 player_id / pass）
 * 由调用方放在 loginInfo 中，预登录直接成功。
 */
public class AutoLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "AutoLoginStrategy";

    protected AutoLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public String getLoginName() {
        return "auto";
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        // A null map becomes an empty one, so the listener never receives null.
        Map<String, String> info = loginInfo == null ? new HashMap<>() : loginInfo;
        LLog.d(TAG, "doPreLogin: type = " + info.get("type"));
        notifyPreLoginFinish(true, 0, info);
    }
}
