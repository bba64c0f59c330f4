/*
 * Holds account settings read from JSON through Gson field names: the registration limit type and
 * the email suffix list as one raw string. The class is Serializable, and loginRegisterType is
 * public, so it can be set directly or through its setter.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountSettingBean implements Serializable {
    /**
     * 注册限制方式
     */
    @SerializedName(value = "login_register_limit_type")
    public int loginRegisterType;

    /**
     * 邮箱后缀
     */
    @SerializedName(value = "email_suffix_list")
    private String emailSuffixList;

    public int getLoginRegisterType() {
        return loginRegisterType;
    }

    public void setLoginRegisterType(int loginRegisterType) {
        this.loginRegisterType = loginRegisterType;
    }

    public String getEmailSuffixList() {
        return emailSuffixList;
    }

    public void setEmailSuffixList(String emailSuffixList) {
        this.emailSuffixList = emailSuffixList;
    }
}
