/*
 * Immutable profile of a bound account: the constructor fills four final fields as given, nulls
 * included, and only getters follow.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * Profile of a bound third-party account (avatar, name, email) as sent to the game.
 */
public class ThirdSocialUserInfo implements Serializable {

    private final String avatar;
    private final String name;
    private final String email;
    /**
     * Any int is accepted; nothing here checks its range.
     */
    private final int type;

    public ThirdSocialUserInfo(String avatar, String name, String email, int type) {
        this.avatar = avatar;
        this.name = name;
        this.email = email;
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Includes type, name and email but leaves out the avatar.
        return "ThirdSocialUserInfo{type=" + type + ", name=" + name + ", email=" + email + "}";
    }
}
