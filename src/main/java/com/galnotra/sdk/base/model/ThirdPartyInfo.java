package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * A third-party login credential kept for an account (open id and access token of that platform).
 */
public class ThirdPartyInfo {

    private final long uid;
    private final LoginType loginType;
    private final String openID;
    private final String accessToken;

    public ThirdPartyInfo(long uid, LoginType loginType, String openID, String accessToken) {
        this.uid = uid;
        this.loginType = loginType;
        this.openID = openID;
        this.accessToken = accessToken;
    }

    public long getUid() {
        return uid;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getOpenID() {
        return openID;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
