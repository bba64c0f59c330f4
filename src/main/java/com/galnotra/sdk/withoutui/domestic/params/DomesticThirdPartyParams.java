/*
 * Holds the login type of a domestic third-party login for ILogin.loginOrRegister. The type is
 * fixed at construction.
 */
package com.galnotra.sdk.withoutui.domestic.params;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

/**
 * 国内第三方登录参数：登录方式
 */
public class DomesticThirdPartyParams implements IAccountParams {

    private final LoginType mType;

    public DomesticThirdPartyParams(LoginType type) {
        mType = type;
    }

    public LoginType getType() {
        return mType;
    }
}
