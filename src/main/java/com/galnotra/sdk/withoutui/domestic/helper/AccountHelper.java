/*
 * Gives login code without a UI a singleton facade over the account module's AccountHelper and
 * over TencentCaptchaManager. It stores or clears the active account's uid and token there, and it
 * forwards a captcha result to the caller.
 */
package com.galnotra.sdk.withoutui.domestic.helper;

import android.app.Activity;

import com.galnotra.sdk.base.manager.TencentCaptchaManager;

/**
 * 无UI账号辅助：被封禁账号的 uid/token 记入账号模块的
 * {@link com.galnotra.sdk.account.base.helper.AccountHelper}，发起人机验证
 */
public class AccountHelper {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile AccountHelper sInstance;

    public interface CaptchaCallback {
        void onResult(String ticket, String randstr);
    }

    /**
     * Double-checked locking, so the lock is taken only until the instance exists and exactly one
     * instance is created.
     */
    public static AccountHelper getInstance() {
        if (sInstance == null) {
            synchronized (AccountHelper.class) {
                if (sInstance == null) {
                    sInstance = new AccountHelper();
                }
            }
        }
        return sInstance;
    }

    private AccountHelper() {
    }

    /**
     * 登录方式沿用账号模块当前记录的值；uid 不是数字时记为 0
     */
    public void initActiveAccountAppUidAndToken(String appUid, String appToken) {
        long uid;
        // Long.parseLong throws NumberFormatException for null, for text such as "12a" and for
        // values beyond the long range, so each of these is stored as uid 0.
        try {
            uid = Long.parseLong(appUid);
        } catch (NumberFormatException e) {
            uid = 0L;
        }
        com.galnotra.sdk.account.base.helper.AccountHelper helper = com.galnotra.sdk.account.base.helper.AccountHelper.INSTANCE;
        // The login type is read back from the same module helper, so only the uid and the token
        // change.
        helper.initActiveAccountAppUidAndToken(uid, appToken, helper.getActiveAccountLoginType());
    }

    public void clearActiveAccountAppUidAndToken() {
        com.galnotra.sdk.account.base.helper.AccountHelper.INSTANCE.clearActiveAccountAppUidAndToken();
    }

    /**
     * 验证成功时回调 ticket 与 randstr，失败时重新发起验证
     */
    public void captcha(Activity activity, final CaptchaCallback callback) {
        // Adapts the Tencent callback to this class's CaptchaCallback and passes ticket and random
        // string through as received. callback must be non-null when the result arrives.
        TencentCaptchaManager.getInstance().captcha(activity, new TencentCaptchaManager.CaptchaCallback() {
            @Override
            public void onResult(String ticket, String randoStr) {
                callback.onResult(ticket, randoStr);
            }
        });
    }
}
