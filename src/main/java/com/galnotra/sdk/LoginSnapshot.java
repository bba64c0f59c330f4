package com.galnotra.sdk;

/**
 * 登录状态快照：当前用户 id 与 token
 */
public class LoginSnapshot {

    private final long userId;
    private final String token;

    public LoginSnapshot(com.galnotra.sdk.base.model.User user) {
        this.userId = user.getAppUid();
        this.token = user.getAppToken();
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
