/*
 * Single decision point for login-time errors: every error entry point funnels into
 * handleLoginFail. For codes 11027 and 11028 it starts a captcha and returns true; for any other
 * code it shows the generic error for that code and returns false. The strategy overload supplies
 * its own captcha callback. That callback copies the original params, adds the captcha ticket and
 * random string, and resubmits the login through SDKRuntime handler 0 cast to LoginHandler.
 * isIntercepted and handleIntercept cover successful logins that still need account binding, by
 * launching UILessForceBindActivity.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessForceBindActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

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
            // The captcha type is passed as "qq" with empty extra strings. outside is forwarded as
            // given, and handle always passes false.
            CaptchaManager.getInstance().showCaptcha(activity, "qq", "", "", "", outside, callback);
            return true;
        }
        // The params map is not consulted on this path, only the code.
        CommonUtils.showError(activity, errCode);
        return false;
    }

    public static boolean handleLoginError(Activity activity, int errCode, Map<String, String> params,
                                           CaptchaManager.CaptchaCallback callback) {
        return handle(activity, errCode, params, callback);
    }

    /**
     * 人机验证通过后由 strategy 带着验证结果重新登录
     */
    public static boolean handleLoginError(final Activity activity, int errCode, final Map<String, String> params,
                                           final BaseLoginStrategy strategy) {
        return handle(activity, errCode, params, new CaptchaManager.CaptchaCallback() {
            @Override
            public void onSuccess(String type, String ticket, String randStr) {
                // The copy leaves the caller's map untouched. params must not be null, since the
                // copy constructor reads it. The retry then goes through handler 0 with no extra
                // Bundle and the original strategy.
                Map<String, String> retry = new HashMap<>(params);
                retry.put("captcha_ticket", ticket);
                retry.put("captcha_randstr", randStr);
                ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(retry, null, strategy);
            }
        });
    }

    public static boolean handleError(Activity activity, int errCode, Map<String, String> params,
                                      CaptchaManager.CaptchaCallback callback) {
        return handle(activity, errCode, params, callback);
    }

    public static boolean handleAuthError(Activity activity, int errCode, Map<String, String> params,
                                          CaptchaManager.CaptchaCallback callback) {
        return handle(activity, errCode, params, callback);
    }

    /**
     * 登录成功但服务端要求先绑定账号（登录结果的 need_bind_account，见 UserPropertyConversion）：
     * 此时登录先不算完成，交给 {@link #handleIntercept} 打开绑定页
     */
    public static boolean isIntercepted(JSONObject result) {
        // optBoolean yields false when the key is missing or cannot be read as a boolean, so a
        // null or ordinary result is not intercepted.
        return result != null && result.optBoolean("need_bind_account");
    }

    /**
     * 以 ACTION_TYPE action 打开强制绑定页（7：绑定账号，可切换账号；绑定或登录后才通知登录成功）
     */
    public static void handleIntercept(Activity activity, int action) {
        Intent intent = new Intent(activity, UILessForceBindActivity.class);
        intent.putExtra("ACTION_TYPE", action);
        // Carries over the launching activity's session_id. It is -1 when that activity has no
        // intent or its intent lacks the extra.
        intent.putExtra("session_id", activity.getIntent() != null ? activity.getIntent().getIntExtra("session_id", -1) : -1);
        activity.startActivity(intent);
    }
}
