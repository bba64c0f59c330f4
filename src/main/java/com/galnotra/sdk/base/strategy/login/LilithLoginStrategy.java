/*
 * Validates a login map holding an id and a password, replaces the password with a hash of the
 * password plus the fixed suffix "PassHandler", and reports the outcome. On failure it can also
 * show an error on the main thread.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.CipherUtil;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Implementation for account login with player id and password
 */
public abstract class LilithLoginStrategy extends BaseLoginStrategy {

    public LilithLoginStrategy(Activity activity, LoginType loginType, LoginCallback2 loginCallback2) {
        super(activity, loginType, loginCallback2);
    }

    @Override
    public void login(Map<String, String> params) {
        // A null map or a missing key gives 10020008; keys present with empty values give 10020009
        // below.
        if (params == null || !params.containsKey("player_id") || !params.containsKey("pass")) {
            onLoginResult(false, 10020008, params);
            return;
        }

        String playerId = params.get("player_id");
        String password = params.get("pass");

        if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(password)) {
            onLoginResult(false, 10020009, params);
            return;
        }

        password = CipherUtil.hash(password + "PassHandler");
        // Overwrites the entry in the caller's map, so the map must be mutable; calling again with
        // the same map would hash the hash.
        params.put("pass", password);
        onLoginResult(true, 0, params);
    }

    @Override
    public void onLoginResult(boolean isSuccess, final int code, Map<String, String> retBundle) {
        if (!isSuccess && showErrorToast) {
            // The error display is posted to the main looper, while the base callback below runs
            // at once, so the callback can come before the error appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // Checked when the post runs, because the activity may be gone by then.
                    if (null != activity) {
                        CommonUtils.showError(activity, code);
                    }
                }
            });
        }
        super.onLoginResult(isSuccess, code, retBundle);
    }
}
