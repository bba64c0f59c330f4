/*
 * Mutable bean for one third-party profile: the strings start as "" and gender at 0, and each
 * setter stores its value as given.
 */
package com.galnotra.sdk.base.model;

/**
 * Profile of a third-party (e.g. Facebook) account or friend. Gender: 0 unknown, 1 female, 2 male.
 */
public class ThirdPartyUserInfo implements java.io.Serializable {

    private String openId = "";
    private String accessToken = "";
    private String name = "";
    private String avatarUrl = "";
    private String email = "";
    /**
     * The 0 default means an unset profile reads as unknown gender; setGender accepts any int, not
     * only 0, 1 or 2.
     */
    private int gender;

    public String getOpenId() {
        return openId;
    }

    /**
     * Passing null replaces the "" default, so getters can return null after a setter runs.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

}
