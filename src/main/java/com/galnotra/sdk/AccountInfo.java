/*
 * Wraps a User as one saved account entry, copying its uid, token, login type and name when built.
 * The getters return those same values under other names.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 本机保存的一个账号（切换账号列表的一项），即一个 {@link User}
 */
public class AccountInfo extends User {

    public AccountInfo(User user) {
        super(user.getAppUid(), user.getAppToken(), user.getLoginType());
        setName(user.getName());
    }

    public long getUserId() {
        return getAppUid();
    }

    public String getToken() {
        return getAppToken();
    }

    /**
     * The uid as a decimal string, e.g. uid 10086 gives "10086".
     */
    public String getAccountId() {
        return String.valueOf(getAppUid());
    }

    public LoginType getAccountType() {
        return getLoginType();
    }

    public LoginType getUserType() {
        return getLoginType();
    }
}
