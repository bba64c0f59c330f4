/*
 * Supplies an IComplexError whose message lookup returns null for every context and error code.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.error.IComplexError;

/**
 * 登录失败的提示：按错误码的通用文案
 */
public class LoginFailMessage implements IComplexError {

    /**
     * The class holds no state, so callers can share this one instance.
     */
    public static final LoginFailMessage a = new LoginFailMessage();

    @Override
    public String getErrorMsg(Context context, int errCode) {
        return null;
    }
}
