/*
 * Error tip that always returns the verification-failed text, ignoring the error code. INSTANCE is
 * the one shared object.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.error.IComplexError;

/**
 * 验证失败时的提示（旧版错误对话框的第 5 个参数）
 */
public class DialogListeners implements IComplexError {

    public static final DialogListeners INSTANCE = new DialogListeners();

    @Override
    public String getErrorMsg(Context context, int errCode) {
        return context.getString(R.string.lilith_sdk_verify_fail);
    }
}
