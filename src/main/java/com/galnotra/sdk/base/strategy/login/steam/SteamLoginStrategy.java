/*
 * Runs Steam sign-in as a pre-login step: it asks a handler for a login URL, opens that URL in
 * SteamBrowserActivity, and turns the returned activity result into player_id and pass entries for
 * the base strategy. Two observers registered with SDKRuntime pass control between these steps.
 * steamLoginObserver receives the URL response and unregisters itself in both branches, while a
 * lifecycle observer created in the constructor forwards activity results back here. Each reported
 * outcome goes through notifyPreLoginFinish, which removes the lifecycle observer before handing
 * the result to the base class.
 */
package com.galnotra.sdk.base.strategy.login.steam;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnotra.sdk.account.base.handler.SteamLoginHandler;
import com.galnotra.sdk.account.base.observer.SteamLoginObserver;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Steam 平台的登录策略
 */
public class SteamLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "SteamLoginStrategy";
    /**
     * Steam 登录响应的请求路径
     */
    private static final String FILE_RESPONSE_LOGIN_REDIRECT_RESULT = "/v2/api/sdk/account/login_redirect_result";
    /**
     * Tags the browser launch; handleActivityResult ignores results carrying any other request
     * code, so other requests of the same activity pass through untouched.
     */
    private static final int STEAM_REQUEST_CODE = 10003;
    /**
     * Sent with every notifyPreLoginFinish call: filled from doPreLogin's extraInfo, then extended
     * with player_id and pass on success. It is never cleared, so entries persist across attempts
     * on the same instance.
     */
    private final HashMap<String, String> localLoginInfo = new HashMap<>();
    /**
     * 获取登录链接回调
     */
    private final SteamLoginObserver steamLoginObserver = new SteamLoginObserver() {
        @Override
        public void onSuccess(Map<String, String> requestHeader, JSONObject data) {
            super.onSuccess(requestHeader, data);
            SDKRuntime.getInstance().deleteObserver(this);
            LLog.d(TAG, "onSuccess: data = " + data + ", observer = " + this);
            startSteamLoginWebActivity(data);
        }

        @Override
        public void onFail(Map<String, String> requestHeader, int errCode) {
            super.onFail(requestHeader, errCode);
            SDKRuntime.getInstance().deleteObserver(this);
            LLog.d(TAG, "onFail: errCode = " + errCode);
            notifyPreLoginFinish(false, errCode, localLoginInfo);
        }
    };

    protected SteamLoginStrategy(Activity activity, LoginType loginType, PreLoginListener loginListener) {
        super(activity, loginType, loginListener);
        LLog.d(TAG, "init: ");
        // Without an activity no lifecycle observer is registered, so activity results cannot come
        // back to handleActivityResult.
        if (activity != null) {
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    handleActivityResult(requestCode, resultCode, data);
                }

                @Override
                protected void onDestroy() {
                    super.onDestroy();
                    SDKRuntime.getInstance().deleteObserver(this);
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == STEAM_REQUEST_CODE) {
            LLog.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
            // A cancel reports -20; a result code other than canceled or OK is dropped without any
            // report.
            if (resultCode == Activity.RESULT_CANCELED) {
                notifyPreLoginFinish(false, -20, localLoginInfo);
            } else if (resultCode == Activity.RESULT_OK) {
                handleSteamLoginResult(data);
            }
        }
    }


    /**
     * 因为需要打开三方的一个网页，所以需要打开一个 WebView 窗口，来处理 Steam的登录
     */
    private void startSteamLoginWebActivity(JSONObject data) {
        try {
            // Missing activity or response data fails with 10026500 before anything launches; a
            // missing url key gives an empty string from optString rather than failing here.
            if (getActivity() == null
                    || data == null) {
                notifyPreLoginFinish(false, 10026500, localLoginInfo);
                return;
            }

            String loginUrl = data.optString("url");

            Intent intent = new Intent(getActivity(), SteamBrowserActivity.class);
            WebViewParams params = new WebViewParams(loginUrl);
            params.setTitle("");
            intent.putExtra("extra_params", params);
            intent.putExtra("path", FILE_RESPONSE_LOGIN_REDIRECT_RESULT);

            LLog.reportTraceLog(TAG, "startSteamLoginWebActivity: " + loginUrl);
            getActivity().startActivityForResult(intent, STEAM_REQUEST_CODE);
        } catch (Exception exception) {
            LLog.re(TAG, "startSteamLoginWebActivity fail", exception);
            notifyPreLoginFinish(false, 10026501, localLoginInfo);
        }

    }

    /**
     * 处理 Activity 返回的 steam_response：
     * 读取 result.code，成功时从 data 中取出 pass 和 player_id
     */
    private void handleSteamLoginResult(Intent data) {
        if (data != null) {
            String response = data.getStringExtra("steam_response");
            LLog.reportTraceLog(TAG, "handleSteamLoginResult: response received = " + (response != null));
            try {
                // A missing steam_response extra or malformed JSON throws here and is reported as
                // 10026502 by the catch below, as is any absent result, code, data, pass or
                // player_id field.
                JsonObject resp = JsonParser.parseString(response).getAsJsonObject();
                LLog.d(TAG, "handleSteamLoginResult: resp result = " + resp.get("result"));
                JsonObject result = resp.get("result").getAsJsonObject();
                int errCode = 10026500;
                if (result != null) {
                    errCode = result.get("code").getAsInt();
                }
                // Only code 0 is success: data {"pass":"p","player_id":"7"} adds those two entries
                // and reports success with 0, while code 5 reports failure 5 and logs it under
                // login_steam.
                if (errCode == 0) {
                    JsonObject loginData = resp.get("data").getAsJsonObject();
                    String pass = loginData.get("pass").getAsString();
                    String player_id = loginData.get("player_id").getAsString();

                    localLoginInfo.put("player_id", player_id);
                    localLoginInfo.put("pass", pass);

                    notifyPreLoginFinish(true, 0, localLoginInfo);
                } else {
                    notifyPreLoginFinish(false, errCode, localLoginInfo);
                    LLog.reportThirdErrorLog("login_steam", String.valueOf(errCode), "");
                }
            } catch (Exception exception) {
                LLog.re(TAG, "handleSteamLoginResult: fail", exception);
                notifyPreLoginFinish(false, 10026502, localLoginInfo);
            }

        } else {
            notifyPreLoginFinish(false, 10026500, localLoginInfo);
        }
    }


    @Override
    protected void doPreLogin(Map<String, String> extraInfo) {

        LLog.d(TAG, "doPreLogin: ");
        if (extraInfo != null) {
            localLoginInfo.putAll(extraInfo);
        }

        Activity activity = getActivity();
        // 如果上下文为空 返回
        if (activity == null) {
            notifyPreLoginFinish(false, 10026500, localLoginInfo);
            return;
        }
        // Registered before the URL request is issued so the response cannot arrive before anyone
        // is listening.
        SDKRuntime.getInstance().addObserver(steamLoginObserver);
        HandlerFactory.get(SteamLoginHandler.class).getSteamLoginUrl();
    }

    @Override
    protected void notifyPreLoginFinish(boolean success, int errCode, Map<String, String> extraInfo) {
        LLog.reportTraceLog(TAG, "success = " + success + ", errorCode = " + errCode);
        // Removing the lifecycle observer first stops later activity results from being routed
        // back here once the attempt has ended.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(success, errCode, extraInfo);
    }

}
