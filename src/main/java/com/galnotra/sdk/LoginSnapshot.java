/*
 * Holds a user id and token copied from a User at construction, plus two mutable fields: login
 * time and extra info. Each mutable field is reachable through three interchangeable getter/setter
 * pairs that read and write the same storage.
 */
package com.galnotra.sdk;

/**
 * 登录状态快照：当前用户 id 与 token，另带从上一个快照沿用的登录时间与附加信息
 * （旧版界面也以 PrimaryInfo/SecondaryInfo 或 a/b 称呼这两项）
 */
public class LoginSnapshot {

    private final long userId;
    private final String token;

    /**
     * Reads both values once, so the snapshot keeps them even if the User later changes. user must
     * not be null.
     */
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

    /**
     * These start at 0 and null, because the constructor does not set them.
     */
    private long loginTime;
    private String extraInfo;

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public long getPrimaryInfo() {
        return loginTime;
    }

    public void setPrimaryInfo(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getSecondaryInfo() {
        return extraInfo;
    }

    public void setSecondaryInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * a() with a(long), and b() with a(String), are the same accessors again. The two a setters
     * are told apart by argument type: long sets the login time and String sets the extra info.
     */
    public long a() {
        return loginTime;
    }

    public void a(long loginTime) {
        this.loginTime = loginTime;
    }

    public String b() {
        return extraInfo;
    }

    public void a(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
