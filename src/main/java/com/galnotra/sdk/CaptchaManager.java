/*
 * Singleton that starts a human verification through TencentCaptchaManager. It relays the success
 * and failure results to a CaptchaCallback whose methods all have default bodies. startCaptcha and
 * handleActivityResult are aliases. The activity-result methods do nothing, because the result
 * arrives through the listener passed to captcha.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.manager.TencentCaptchaManager;

/**
 * 旧版人机验证入口，转交 {@link TencentCaptchaManager}
 */
public class CaptchaManager {

    private static final CaptchaManager INSTANCE = new CaptchaManager();

    /**
     * 验证结果：成功时先调用 onSucc，默认转到 onSuccess，子类覆盖其中之一
     */
    public interface CaptchaCallback {
        /**
         * A subclass that overrides only onSuccess still gets results, because onSucc forwards to
         * it. One that overrides onSucc without calling onSuccess skips onSuccess.
         */
        default void onSucc(String type, String ticket, String randStr) {
            onSuccess(type, ticket, randStr);
        }

        default void onSuccess(String type, String ticket, String randStr) {
        }

        default void onFail(String type, int errorCode) {
        }
    }

    public static CaptchaManager getInstance() {
        return INSTANCE;
    }

    private CaptchaManager() {
    }

    /**
     * All arguments pass unchanged to TencentCaptchaManager.captcha, where their meaning is set.
     */
    public void showCaptcha(Activity activity, String serverType, String context, String gpd, String flag,
                            boolean outside, final CaptchaCallback callback) {
        TencentCaptchaManager.getInstance().captcha(activity, serverType, context, gpd, flag, outside,
                new TencentCaptchaManager.TCaptchaManagerListener() {
                    @Override
                    public void onSucc(String type, String ticket, String randoStr) {
                        // A null callback is allowed and simply drops the result.
                        if (callback != null) {
                            callback.onSucc(type, ticket, randoStr);
                        }
                    }

                    @Override
                    public void onFail(String type, int error) {
                        if (callback != null) {
                            callback.onFail(type, error);
                        }
                    }
                });
    }

    public void startCaptcha(Activity activity, String serverType, String context, String gpd, String flag,
                             boolean outside, CaptchaCallback callback) {
        showCaptcha(activity, serverType, context, gpd, flag, outside, callback);
    }

    /**
     * 验证结果由 TencentCaptchaManager 通过界面生命周期通知（界面带 NotifyLifeCycle 注解）送达，
     * 这里无需再转交
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onActivityResult(activity, requestCode, resultCode, data);
    }
}
