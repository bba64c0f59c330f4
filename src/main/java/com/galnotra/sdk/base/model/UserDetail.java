package com.galnotra.sdk.base.model;

/**
 * Login details kept for the current user: the account plus the Lilith platform id and token.
 */
public class UserDetail implements java.io.Serializable {

    private User user;
    private long platformID;
    private String platformToken = "";

    public UserDetail(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getPlatformID() {
        return platformID;
    }

    public void setPlatformID(long platformID) {
        this.platformID = platformID;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

}
