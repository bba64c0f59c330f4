/*
 * Logs a user in by first repeating the login of the last stored auto-login user, falling back to
 * a Google Play Games login and then a quick login when there is no stored user or certain
 * failures occur. autoLogin saves the activity and callback, registers mLoginObserver and calls
 * doAutoLogin; LoginStrategyFactory strategies send each request, and results reach mLoginObserver
 * or a strategy callback. Failures pass through CommonResultHandler, which may show a captcha
 * whose ticket is added to a retry of the same kind of login, and then through handleFailedResult,
 * which reports the error or falls back. isAutoLogin records which kind of login a captcha retry
 * repeats.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.withoutui.abroad.utils.CommonResultHandler;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自动登录操作处理类
 */
public class AutoLoginHandler extends BaseAccountImpl<LoginCallback> implements BaseLoginStrategy.LoginCallback2 {
    public static final String TAG = "AutoLoginHandler";

    //自动登录用户数据
    public User mAutoLoginUser;

    /**
     * Strategy of the latest auto login attempt, replaced on each doAutoLogin call.
     */
    public BaseLoginStrategy mStrategy;

    /**
     * 是否是自动登录
     */
    public boolean isAutoLogin = true;
    /**
     * Holds the captcha ticket fields; the same map is cleared and refilled on each captcha
     * success and passed to the retried login.
     */
    public final HashMap<String, String> addParam = new HashMap<>();

    /**
     * 安全验证监听
     */
    public CaptchaManager.CaptchaCallback tCaptchaManagerListener = new CaptchaManager.CaptchaCallback() {

        @Override
        public void onFail(String errorInfo, int resultCode) {
            // A failed captcha reopens the captcha with this same listener, so the user retries
            // until it succeeds.
            LLog.d(TAG, "captcha onFail");

            CaptchaManager.getInstance().showCaptcha(getActivity(), "qq", "", "", "",
                    false, tCaptchaManagerListener);
            return;
        }

        @Override
        public void onSucc(String appId, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);

            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                CaptchaManager.getInstance().showCaptcha(getActivity(), "qq", "", "", "",
                        false, tCaptchaManagerListener);
            } else {
                addParam.clear();
                addParam.put("captcha_ticket", ticket);
                addParam.put("captcha_randstr", randStr);
                // isAutoLogin turns false once doQuickLogin runs and is not set back to true in
                // this class, so from then on captcha retries repeat the quick login.
                if (isAutoLogin) {
                    doAutoLogin(addParam);
                } else {
                    doQuickLogin(addParam);
                }
            }
        }
    };

    /**
     * 监听登录控件状态变化
     */
    public final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        public void onFail(int errCode, final Map<String, String> request, JSONObject response) {
            LLog.d(TAG, "onLoginFail errCode = " + errCode + "request = " + request);


            // CommonResultHandler gets the captcha listener so it can show a captcha; only when it
            // returns true does handleFailedResult choose the next step.
            boolean shouldProcess = CommonResultHandler.handleAutoAndQuickLoginFail(getActivity(), errCode, request,
                    false, tCaptchaManagerListener);
            if (shouldProcess) {
                // 登录失败统一处理逻辑
                handleFailedResult(errCode, request);
            }
        }

        @Override
        public void onSuccess(int errCode, final Map<String, String> request, JSONObject response) {
            // The observer is removed only on success, so after a failure it stays registered for
            // the retry or fallback login.
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            // 获取最新用户
            User currentUser = ((UserManager) SDKRuntime.getInstance().getManager(0)).getCurrentUser();
            // A null current user after a reported success is treated as failure 10020002.
            if (currentUser == null) {
                // 账号信息数据保存不成功，当登录失败处理
                getCallback().onFail(10020002, "", null);
            } else {
                // 完成登陆
                getCallback().onSuccess(currentUser);
                tCaptchaManagerListener = null;

            }
        }
    };


    private void doQuickLogin(HashMap<String, String> params) {
        //标记为快速登录
        isAutoLogin = false;

        // A null map becomes an empty one, so both strategies always receive a non-null params
        // map.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        final HashMap<String, String> finalAddParam = params;

        BaseLoginStrategy.LoginCallback2 playGame = new BaseLoginStrategy.LoginCallback2() {

            @Override
            public void onFail(int errCode, Map<String, String> request, BaseLoginStrategy strategy) {
                // A failure from a strategy other than Play Games is reported; a Play Games
                // failure, or one with no strategy, falls back to quick login with the same
                // params. The quick strategy made here reports to this same callback, so its own
                // failure ends in the first branch.
                if (strategy != null && strategy.getType() != LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                    getCallback().onFail(errCode, "", null);
                } else {
                    LoginStrategyFactory factory = LoginStrategyFactory.getInstance();
                    BaseLoginStrategy quickStrategy = factory.getLoginStrategy(getActivity(), LoginType.TYPE_QUICK_LOGIN, this);
                    if (quickStrategy == null) {//快速登录不可用
                        getCallback().onFail(10020012, "", null);
                    } else {
                        quickStrategy.startLogin(null, finalAddParam);
                    }
                }
            }

            // Success is not handled here; it reaches mLoginObserver.
            @Override
            public void onSuccess(int resultCode, Map<String, String> request, BaseLoginStrategy strategy) {
            }
        };

        // 获取登录实例
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().getLoginStrategy(getActivity(), LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, playGame);


        // Without a Play Games strategy the quick login starts at once, reporting to this handler;
        // if neither strategy exists the caller gets 10020012.
        if (strategy == null) {
            strategy = LoginStrategyFactory.getInstance().getLoginStrategy(getActivity(), LoginType.TYPE_QUICK_LOGIN, this);
            if (strategy == null) {//快速登录不可用
                LLog.d(TAG, "quick strategy is close");
                getCallback().onFail(10020012, "", null);
                return;
            }
        }
        strategy.startLogin(null, params);
    }


    /**
     * 统一处理失败的情况
     *
     * @param err      错误码
     * @param response 回调的数据
     */
    private void handleFailedResult(int err, Map<String, String> response) {
        // The map passed in is the login request; its attributes tell which login type failed.
        if (response != null) {
            // has login type
            LoginType type = Constants.HttpsConstants.parseLoginTypeFromAttrs(response);
            switch (type) {
                // Only errors 113 and 11025 may fall back, and only when the user has no bound
                // account or is null; for example err 113 with an unbound user breaks out and ends
                // in doQuickLogin(null).
                case TYPE_AUTO_LOGIN:
                    //有登录方式  并且是自动登录
                    if (err != 113 && err != 11025) {
                        // 其他错误直接回调返回到登录页面
                        getCallback().onFail(err, "", null);
                        return;
                    }

                    User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getCurrentUser();
                    if (user != null) {
                        if (user.userInfo.aboradHasBindAnyOne()) {
                            //绑定过账号不走快速登录  直接返回错误码
                            getCallback().onFail(err, "", null);
                            return;
                        }
                    } else {
                        LLog.re(TAG, "Auto login ERR_SERVER_VALID_FAILED But User is Null");
                    }
                    break;
                case TYPE_QUICK_LOGIN:
                    //快速注册登录失败
                    if (err == 139) {
                        getCallback().onFail(139, "", null);
                    } else {
                        getCallback().onFail(err, "", null);
                    }
                    return;

                // A failed Play Games login falls back to quick login without the captcha params.
                case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                    //需要进行快速登录
                    LoginStrategyFactory factory = LoginStrategyFactory.getInstance();
                    BaseLoginStrategy quickStrategy = factory.getLoginStrategy(getActivity(), LoginType.TYPE_QUICK_LOGIN, AutoLoginHandler.this);
                    if (quickStrategy == null) {//快速登录不可用
                        getCallback().onFail(10020012, "", null);
                    } else {
                        quickStrategy.startLogin();
                    }
                    return;

                // Other login types end here without calling the callback.
                default:
                    return;
            }
        } else {
            //request 为空  这个自动登录有问题
            LLog.re(TAG, "request is null, go quick login");//自动登陆异常走，快速登录
        }
        //其他情况  直接走快速登录
        doQuickLogin(null);
    }


    /**
     * 使用的自动登录
     *
     * @param activity
     * @param loginCallback
     */
    public void autoLogin(Activity activity, LoginCallback loginCallback) {
        // 检查参数
        if (loginCallback == null) {
            // With a null callback or activity, nothing is registered or started.
            return;
        }
        if (activity == null) {
            return;
        }
        // 保存参数
        setActivity(activity);
        // The callback must be stored before any login starts, since every later outcome is
        // reported through getCallback().
        setCallback(loginCallback);

        // 获取最后一次账号登录过的用户
        mAutoLoginUser = SDKRuntime.getInstance().getAutoLoginUser();
        // 添加监听
        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);


        // 执行登录
        doAutoLogin(null);

    }


    /**
     * 执行自动登录
     *
     * @param params 附加的参数
     */
    public void doAutoLogin(HashMap<String, String> params) {
        Log.d(TAG, "doAutoLogin: ");
        // Without a stored user the flow goes straight to quick login.
        if (mAutoLoginUser != null) {
            // 有用户数据，触发自动登录

            try {
                Map<String, String> request = new HashMap<String, String>();
                // The request is built from the stored uid and token, so uid 1024 gives player_id
                // "1024".
                request.put("player_id", "" + mAutoLoginUser.getAppUid());
                request.put("pass", mAutoLoginUser.getAppToken());

                Bundle bundle = new Bundle();
                LoginType loginType = mAutoLoginUser.getLoginType();
                // A null login type adds neither field, and values of -1 are left out, so type 3
                // with auth type -1 puts only type "3" in the bundle.
                if (loginType != null) {
                    if (loginType.getLoginType() != -1) {
                        bundle.putString("type", "" + loginType.getLoginType());
                    }
                    if (loginType.getAuthType() != -1) {
                        bundle.putString("auth_type", "" + loginType.getAuthType());
                    }
                }
                bundle.putString("user_name", mAutoLoginUser.getName());
                bundle.putString("player_id", "" + mAutoLoginUser.getAppUid());


                if (params != null) {
                    // Captcha params are merged last, so they replace any keys of the same name.
                    request.putAll(params);
                }

                // 获取登录实例
                mStrategy = LoginStrategyFactory.getInstance().getLoginStrategy(getActivity(), LoginType.TYPE_AUTO_LOGIN, null);

                if (mStrategy == null) {
                    getCallback().onFail(10020003, "", null);
                } else {
                    mStrategy
                            .setLoginInfo(request)
                            .startLogin(bundle);//设置登录参数 开始登陆
                }
            } catch (Exception e) {
                // Any exception while preparing or starting the login is reported as 10020001.
                getCallback().onFail(10020001, "", null);
            }
        } else {
            // 没有用户数据，触发快速登录
            doQuickLogin(null);
        }
    }

    @Override
    public void onFail(int errCode, Map<String, String> request, BaseLoginStrategy strategy) {
        // Reached when a strategy created with this handler as its callback fails; the error goes
        // straight to the caller.
        getCallback().onFail(errCode, "", null);
    }

    @Override
    public void onSuccess(int resultCode, Map<String, String> request, BaseLoginStrategy strategy) {
    }
}
