package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

/**
 * 旧版登录错误处理：需要人机验证的错误码（11027、11028）在此打开验证，验证结果交给 callback，
 * 由它带着验证结果重试；其他错误码在此提示。
 *
 * @see com.galnotra.sdk.withoutui.abroad.utils.CommonResultHandler
 */
public class LoginErrorHandler {

    private LoginErrorHandler() {
    }

    /**
     * @return true 表示错误已在此接手（验证中），调用方不再报告失败；false 表示已提示，登录失败
     */
    public static boolean handle(Activity activity, int errCode, Map<String, String> params,
                                 CaptchaManager.CaptchaCallback callback) {
        return handleLoginFail(activity, errCode, params, false, callback);
    }

    public static boolean handleLoginFail(Activity activity, int errCode, Map<String, String> params, boolean outside,
                                          CaptchaManager.CaptchaCallback callback) {
        if (errCode == 11027 || errCode == 11028) {
            CaptchaManager.getInstance().showCaptcha(activity, "qq", "", "", "", outside, callback);
            return true;
        }
        CommonUtils.showError(activity, errCode);
        return false;
    }

    public static boolean handleLoginError(Activity activity, int errCode, Map<String, String> params,
                                           CaptchaManager.CaptchaCallback callback) {
        return handle(activity, errCode, params, callback);
    }

    public static boolean handleError(Activity activity, int errCode, Map<String, String> params,
                                      CaptchaManager.CaptchaCallback callback) {
        return handle(activity, errCode, params, callback);
    }

    public static boolean handleAuthError(Activity activity, int errCode, Map<String, String> params,
                                          CaptchaManager.CaptchaCallback callback) {
        return handle(activity, errCode, params, callback);
    }
}
