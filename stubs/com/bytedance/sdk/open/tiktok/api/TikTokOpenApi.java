/*
 * Stand-in for the TikTok OpenSDK v1 (com.bytedance.sdk:opensdk-tiktok), which no registry here
 * serves: only the members this app calls. Authorization is done by the TikTok app (the host),
 * which answers to the caller's entry activity with the extras read in TikTokOpenApi.
 */
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

public class TikTokOpenApi {
    private static final String[] TIKTOK_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    private static final String AUTH_ACTIVITY = "com.ss.android.ugc.aweme.openauthorize.AwemeAuthorizedActivity";
    private static final int TYPE_AUTH_RESPONSE = 2;

    private final Activity activity;
    private final String clientKey;

    public TikTokOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    /** Starts the TikTok app's authorization; false when the app is not installed. */
    public boolean authorize(Authorization.Request request) {
        for (String pkg : TIKTOK_PACKAGES) {
            Intent intent = new Intent().setComponent(new ComponentName(pkg, AUTH_ACTIVITY));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                continue;
            }
            intent.putExtra("_bytedance_params_client_key", clientKey);
            intent.putExtra("_bytedance_params_scope", request.scope);
            intent.putExtra("_bytedance_params_state", request.state);
            intent.putExtra("_bytedance_params_from_entry", request.callerLocalEntry);
            intent.putExtra("_bytedance_params_caller_package", activity.getPackageName());
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /** Reads the TikTok app's answer; intents without one go to onErrorIntent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (handler == null) {
            return false;
        }
        if (extras == null || extras.getInt("_aweme_open_sdk_params_type", -1) != TYPE_AUTH_RESPONSE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = extras.getInt("_aweme_open_sdk_params_error_code", 0);
        response.errorMsg = extras.getString("_aweme_open_sdk_params_error_msg");
        response.authCode = extras.getString("_bytedance_params_authcode");
        response.state = extras.getString("_bytedance_params_state");
        handler.onResp(response);
        return true;
    }
}
