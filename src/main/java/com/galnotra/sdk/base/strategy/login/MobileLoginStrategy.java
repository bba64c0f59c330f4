/*
 * Checks that a phone login map has a non-empty id and SMS code, records the id as user_name in
 * the inherited bundle, and reports success. Failures may show an error on the main thread, and
 * findView returns no view.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Implementation for phone login
 */
public class MobileLoginStrategy extends BaseLoginStrategy {

    public MobileLoginStrategy(Activity activity, LoginType loginType, LoginCallback2 loginCallback2) {
        super(activity, loginType, loginCallback2);
    }

    @Override
    public void login(Map<String, String> params) {
        // A null map or a missing key gives 10020006; empty values give 10020007 below.
        if (params == null || !params.containsKey("player_id") || !params.containsKey("pass")) {
            onLoginResult(false, 10020006, params);
            return;
        }
        String playerId= params.get("player_id");
        // The SMS code is read from "pass" and passed on unchanged, unlike the hashed password in
        // the account login.
        String smsCode = params.get("pass");

        if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(smsCode)) {
            onLoginResult(false, 10020007, params);
            return;
        }
        // The id goes into bundle, while onLoginResult receives params.
        bundle.putString("user_name", playerId);
        onLoginResult(true, 0, params);
    }

    @Override
    public void onLoginResult(boolean isSuccess, final int code, Map<String, String> retBundle) {
        if (!isSuccess && showErrorToast) {
            // As in the account login, the error is posted to the main looper while the base
            // callback below runs immediately, and the activity is checked when the post runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (null != activity) {
                        CommonUtils.showError(activity, code);
                    }
                }
            });
        }
        super.onLoginResult(isSuccess, code, retBundle);
    }

    @Override
    public View findView(int id) {
        return null;
    }

}
