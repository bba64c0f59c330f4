/*
 * Error tip that returns the send-captcha-failed text whatever the error code is. INSTANCE,
 * DEFAULT and a all refer to one shared object.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.error.IComplexError;

/**
 * 发送验证码失败时的提示（旧版错误对话框的第 5 个参数）
 */
public class CaptchaFailTip implements IComplexError {

    public static final CaptchaFailTip INSTANCE = new CaptchaFailTip();
    public static final CaptchaFailTip DEFAULT = INSTANCE;
    public static final CaptchaFailTip a = INSTANCE;

    @Override
    public String getErrorMsg(Context context, int errCode) {
        return context.getString(R.string.lilith_sdk_send_captcha_fail);
    }
}
