/*
 * Handles TikTok in two ways: doAction launches TikTokShareActivity for image or video sharing,
 * and doPreLogin runs TikTok authorization with a freshly generated PKCE code verifier. A
 * successful launch stores the AuthApi and AuthRequest and starts mAuthResultObserver. When the
 * result intent arrives, the observer stops itself and handleAuthResult reads the response against
 * the stored request. Every login outcome passes through notifyPreLoginFinish, which reports to
 * the base class and then calls cancel to clear the stored request, so each attempt starts again
 * from doPreLogin.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;
import com.tiktok.open.sdk.auth.AuthResponse;
import com.tiktok.open.sdk.auth.utils.PKCEUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TikTokLoginStrategyV2 extends BaseLoginStrategy {
    private static final String TAG = "TikTokLoginStrategyV2";

    private AuthApi mAuthApi;
    private AuthRequest mAuthRequest;
    /**
     * Replaced on each doAction call and used only for error reports; share reports nothing after
     * a successful launch.
     */
    private ActionListener mActionListener;
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    private final TikTokAuthResultObserver mAuthResultObserver = new TikTokAuthResultObserver() {
        @Override
        public void onAuthResult(Intent data) {
            mAuthResultObserver.stopObserve();
            handleAuthResult(data);
        }
    };

    protected TikTokLoginStrategyV2(Activity activity, LoginType loginType, PreLoginListener loginListener) {
        super(activity, loginType, loginListener);
    }

    @Override
    public void doAction(int action, Bundle actionParams, ActionListener actionListener) {
        mActionListener = actionListener;
        boolean isOnlyTikTok = TikTokUtil.INSTANCE.isTikTokAppInstalled(getActivity());

        // The check order fixes the error code: a missing TikTok app gives -3 even for an
        // unsupported action, which would otherwise give -1.
        if (!isOnlyTikTok) {
            if (mActionListener != null) mActionListener.onResult(false, -3, null);
            return;
        }
        // 仅支持图片(10)和视频(13)分享
        if (10 != action && 13 != action) {
            if (mActionListener != null) mActionListener.onResult(false, -1, null);
            return;
        }
        share(action, actionParams);
    }

    private void share(int shareType, Bundle bundle) {
        LLog.d(TAG, "share");
        // get clientKey
        String clientKey = SDKConfig.INSTANCE.getConfigParams().getTiktokAppkey();
        if (TextUtils.isEmpty(clientKey)) {
            LLog.w(TAG, "client key is null");
            if (mActionListener != null) mActionListener.onResult(false, -24, null);
            return;
        }
        // share_arryimg must hold at least one entry; null or empty ends with -1 before any
        // activity starts.
        ArrayList<String> mediaUrls = bundle.getStringArrayList("share_arryimg");
        if (mediaUrls == null || mediaUrls.isEmpty()) {
            LLog.w(TAG, "list is null");
            if (mActionListener != null) mActionListener.onResult(false, -1, null);
            return;
        }

        Intent shareIntent = new Intent(getActivity(), TikTokShareActivity.class);
        shareIntent.putExtra("shareType", shareType);
        shareIntent.putStringArrayListExtra("mediaUrls", bundle.getStringArrayList("share_arryimg"));
        shareIntent.putExtra("greenScreen", bundle.getBoolean("tiktok_green_screen", false));
        getActivity().startActivity(shareIntent);
    }

    @Override
    protected void doPreLogin(Map<String, String> extraInfo) {
        if (extraInfo != null) {
            mLocalLoginInfo.putAll(extraInfo);
        }

        Activity activity = getActivity();
        if (activity == null) {
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
            return;
        }

        String clientKey = SDKConfig.INSTANCE.getConfigParams().getTiktokAppkey();
        String redirectUri = SDKConfig.INSTANCE.getConfigParams().getTiktokRedirectUri();
        if (TextUtils.isEmpty(clientKey) || TextUtils.isEmpty(redirectUri)) {
            LLog.re(TAG, "doPreLogin: clientKey or redirectUri is empty");
            notifyPreLoginFinish(false, -24, mLocalLoginInfo);
            return;
        }

        // generate param
        String codeVerifier = PKCEUtils.INSTANCE.generateCodeVerifier();
        String language = SDKConfig.INSTANCE.getLocale().getLanguage();

        // Requests the basic user-info scope with the new verifier, which is later stored as
        // code_verifier next to the auth code.
        AuthRequest authRequest = new AuthRequest(clientKey, "user.info.basic", redirectUri, codeVerifier, "1", language);
        AuthApi authApi = new AuthApi(activity);

        boolean launchSuccess = TikTokUtil.authorize(authApi, activity, authRequest);
        LLog.d(TAG, "doPreLogin: launchSuccess=" + launchSuccess);
        // Request state is kept and observation started only after a successful launch, so a
        // failed launch leaves nothing pending and reports -1 at once.
        if (launchSuccess) {
            // 仅在请求成功时保存请求
            mAuthApi = authApi;
            mAuthRequest = authRequest;
            mAuthResultObserver.startObserve();
        } else {
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
        }
    }

    /**
     * 处理授权结果
     */
    private void handleAuthResult(Intent data) {

        AuthApi authApi = mAuthApi;
        AuthRequest authRequest = mAuthRequest;

        // A result with no stored request fails with -19, the same code used when no response can
        // be read from the intent.
        if (authApi == null || authRequest == null) {
            LLog.reportThirdErrorLog("login_tiktok", "-1", "received result without request");
            notifyPreLoginFinish(false, -19, mLocalLoginInfo);
            return;
        }

        AuthResponse resp = authApi.getAuthResponseFromIntent(data, authRequest.getRedirectUri());
        if (resp == null) {
            LLog.reportThirdErrorLog("login_tiktok", "-2", "resp is null");
            notifyPreLoginFinish(false, -19, mLocalLoginInfo);
            return;
        }
        if (resp.getAuthError() != null) {
            int errorCode;
            // User denial maps to -20 whatever getErrorCode returns; any other error passes on the
            // code TikTok supplies.
            if ("access_denied".equals(resp.getAuthError())) {
                errorCode = -20;
            } else {
                errorCode = resp.getErrorCode();
            }

            LLog.reportThirdErrorLog("login_tiktok", String.valueOf(errorCode), "error: " + resp);
            notifyPreLoginFinish(false, errorCode, mLocalLoginInfo);
            return;
        }

        String authCode = resp.getAuthCode();
        // player_id is the fixed value tiktok and pass carries the auth code; the same pair is
        // copied into the base class's mExtraInfo bundle.
        mLocalLoginInfo.put("player_id", "tiktok");
        mLocalLoginInfo.put("pass", authCode);
        mLocalLoginInfo.put("code_verifier", authRequest.getCodeVerifier());

        mExtraInfo.putString("player_id", "tiktok");
        mExtraInfo.putString("pass", authCode);
        notifyPreLoginFinish(true, 0, mLocalLoginInfo);
    }

    @Override
    protected void notifyPreLoginFinish(boolean success, int errorCode, Map<String, String> extraInfo) {
        // cancel runs only after the base class has been notified, so the pending request is
        // cleared after success and failure alike.
        super.notifyPreLoginFinish(success, errorCode, extraInfo);
        cancel();
    }

    @Override
    public void cancel() {
        // Drops the pending request and stops listening; mLocalLoginInfo is not cleared, so
        // entries from earlier attempts remain.
        mAuthResultObserver.stopObserve();
        mAuthRequest = null;
        mAuthApi = null;
    }
}
