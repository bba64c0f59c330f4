package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * A logged-in (or stored) SDK account: app uid, app token and the way it logged in. The account
 * details sent by the server are kept in userInfo.
 */
public class User implements Serializable {

    private long appUid;
    private String appToken;
    private LoginType loginType;
    private String name;
    /**
     * Seconds since the epoch.
     */
    private long lastLoginTime;
    private boolean isQrCodeLogin;
    /**
     * Set when the server has refused the app token; the user must log in again.
     */
    public boolean tokenInvalid;

    public UserInfo userInfo = new UserInfo();

    public User() {
    }

    public User(long appUid, String appToken, LoginType loginType) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        this.lastLoginTime = System.currentTimeMillis() / 1000L;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isQrCodeLogin() {
        return isQrCodeLogin;
    }

    public void setQrCodeLogin(boolean qrCodeLogin) {
        isQrCodeLogin = qrCodeLogin;
    }

    public boolean isTokenInvalid() {
        return tokenInvalid;
    }

    public void setTokenInvalid(boolean tokenInvalid) {
        this.tokenInvalid = tokenInvalid;
    }

    /**
     * A guest is an account created by quick (anonymous) login that has no other binding.
     */
    public boolean isGuest() {
        if (loginType != LoginType.TYPE_QUICK_LOGIN) {
            return false;
        }
        return userInfo == null || !userInfo.hasAnyBinding();
    }

    @Override
    public String toString() {
        return "User{appUid=" + appUid + ", loginType=" + loginType + ", name=" + name + "}";
    }
}
