/*
 * Drives a third-party account login. loginOrRegister stores the activity and callback, subscribes
 * mLoginObserver to SDKRuntime and starts re-authorization on the strategy it obtains for the
 * requested type. A strategy built by getLoginStrategy reports its pre-login step to a
 * LoginCallback2. A result map holding player_id is cached and sent to the LoginHandler as a login
 * request, while any other result ends the flow through onFail. The subscribed observer reports
 * the current user on success, retries through a captcha for two error codes, and otherwise
 * reports failure. The cached type, strategy and params are shared state, so the captcha callback
 * can resend the same request with its ticket added.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.google.gson.Gson;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginResponses;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.interfaces.account.ILogin;
import com.galnotra.sdk.withoutui.interfaces.account.IThirdParty;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.ThirdAccountImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyLoginImpl extends ThirdAccountImpl<LoginCallback>
        implements ILogin, IThirdParty {

    public static final String TAG = "ThirdPartyLoginImpl";
    /**
     * Last request's type, strategy and params, written by startLoginRequest; the captcha callback
     * replays them, so they must be set before a captcha can be requested.
     */
    public LoginType mCacheLoginType;
    public BaseLoginStrategy mCacheStrategy;
    public Map<String, String> mCacheParams;

    @Override
    public BaseLoginStrategy getLoginStrategy(Activity activity, final LoginType loginType) {

        return LoginStrategyFactory.getInstance().createLoginStrategy(activity, loginType, new BaseLoginStrategy.LoginCallback2() {
            @Override
            public void onSuccess(int code, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
                // Only a map containing player_id counts as a usable pre-login result; a
                // successful callback without it is reported as a failure carrying the strategy's
                // code and an empty message.
                if (map != null && map.containsKey("player_id")) {
                    mCacheParams = map;
                    startLoginRequest(loginType, mCacheParams, baseLoginStrategy);
                } else {
                    // The observer is removed before the caller is told, because no login request
                    // is sent for this attempt.
                    SDKRuntime.getInstance().deleteObserver(mLoginObserver);
                    // 回调指定SDK
                    getCallback().onFail(code, "", null);
                }

            }

            @Override
            public void onFail(int code, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
                // Pre-login failures unsubscribe the observer and go straight to the caller.
                LLog.reportErrorLog(TAG, "pre login onFail: " + code);
                SDKRuntime.getInstance().deleteObserver(mLoginObserver);
                getCallback().onFail(code, "", null);
            }
        });
    }

    @Override
    public void loginOrRegister(Activity activity, IAccountParams params, LoginCallback callback) {

        setActivity(activity);
        setCallback(callback);
        // 订阅登录通知
        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
        // params must be a DomesticThirdPartyParams, since the cast is what supplies the login
        // type.
        BaseLoginStrategy cacheStrategy = getCacheStrategy(activity, ((DomesticThirdPartyParams) params).getType());
        if (cacheStrategy != null) {
            cacheStrategy.startActionReAuth(0, null);
            mCacheStrategy = cacheStrategy;
        }
    }

    private void startLoginRequest(LoginType loginType, Map<String, String> params, BaseLoginStrategy strategy) {


        mCacheLoginType = loginType;
        mCacheStrategy = strategy;
        mCacheParams = params;
        // Handler slot 0 is cast to LoginHandler; requestLogin receives the params, including any
        // captcha keys, and the strategy, with no second argument.
        final LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
        loginHandler.requestLogin(params, null, strategy);
    }

    /**
     * 验证码校验完成后重新发起登录
     */
    public final AccountHelper.CaptchaCallback captchaCallback = new AccountHelper.CaptchaCallback() {
        @Override
        public void onResult(String ticket, String randStr) {

            // The keys are added to the same map object the strategy supplied, so the resent
            // request carries the original params plus the captcha ticket and random string.
            mCacheParams.put("captcha_ticket", ticket);
            mCacheParams.put("captcha_randstr", randStr);
            startLoginRequest(mCacheLoginType, mCacheParams, mCacheStrategy);
        }
    };

    public final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        public void onSuccess(int i, Map<String, String> map, JSONObject jsonObject) {

            LLog.d(TAG, "Login onSuccess, errCode = " + i);
            // Removing itself first means one subscription yields at most one success report.
            SDKRuntime.getInstance().deleteObserver(this);
            // 清除缓存uid和token
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            // 账号信息
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            // The user passed back is whatever UserManager (manager slot 0) holds as current once
            // the login has completed.
            User user = userManager.getCurrentUser();
            // 回调指定SDK
            getCallback().onSuccess(user);
        }

        @Override
        public void onFail(int i, Map<String, String> map, final JSONObject jsonObject) {

            LLog.d(TAG, "Login failed, errCode = " + i);
            // 清除缓存uid和token
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            // 回调指定SDK
            if (i == 11027 || i == 11028) {
                // For these two codes the observer stays subscribed, because the captcha result
                // resends the request and its outcome must still reach this observer.
                AccountHelper.getInstance().captcha(getActivity(), captchaCallback);
            } else if (i == 11030) {
                SDKRuntime.getInstance().deleteObserver(this);
                // The failure payload is parsed as a LoginResponse; its app uid and token are
                // stored as the active account, and the forbid info end time is passed to the
                // caller under the key endTime.
                LoginResponses.LoginResponse loginResponse = new Gson().fromJson(jsonObject.toString(),
                        LoginResponses.LoginResponse.class);
                Long uId = loginResponse.getAppUid();
                String sId = loginResponse.getAppToken();
                AccountHelper.getInstance().initActiveAccountAppUidAndToken(String.valueOf(uId), sId);
                String endTime = loginResponse.getForbidInfo().getEndTime();
                HashMap<String, Object> extra = new HashMap<String, Object>();
                extra.put("endTime", endTime);
                getCallback().onFail(i, "", extra);
            } else {
                LLog.reportErrorLog(TAG, "onFail: " + i);


                // Any other code ends the flow: unsubscribe, then report the code with an empty
                // message and no extra data.
                SDKRuntime.getInstance().deleteObserver(this);
                getCallback().onFail(i, "", null);
            }
        }
    };
}
