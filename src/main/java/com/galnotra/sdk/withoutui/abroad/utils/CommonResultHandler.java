/*
 * Sends auto and quick login failures that need a human check to the captcha through the
 * CaptchaManager singleton, and returns every other error code to the caller.
 */
package com.galnotra.sdk.withoutui.abroad.utils;

import android.app.Activity;

import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * 无UI自动/快速登录失败的公共处理
 */
public class CommonResultHandler {
    private static final String TAG = "CommonResultHandler";

    /**
     * 需要人机验证的错误码（11027、11028）在此打开验证，验证结果交给 captchaCallback。
     *
     * @return true 表示调用方需继续处理该错误，false 表示已在此处理
     */
    public static boolean handleAutoAndQuickLoginFail(Activity activity, int errCode, Map<String, String> request,
                                                      boolean outside, CaptchaManager.CaptchaCallback captchaCallback) {
        if (errCode == 11027 || errCode == 11028) {
            LLog.d(TAG, "login needs captcha, errCode = " + errCode);
            // The captcha outcome goes only to captchaCallback, and outside passes through
            // unchanged.
            CaptchaManager.getInstance().showCaptcha(activity, "qq", "", "", "", outside, captchaCallback);
            return false;
        }
        return true;
    }
}
