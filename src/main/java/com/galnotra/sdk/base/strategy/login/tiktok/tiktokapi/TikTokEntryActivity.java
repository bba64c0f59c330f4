/*
 * Receives TikTok's authorization response and passes it to the login strategy. onCreate hands the
 * launching intent to the open API, which calls onResp or onErrorIntent. Each outcome becomes a
 * broadcast limited to this package, on the action TikTokLoginStrategy's receiver listens for, and
 * the activity then finishes.
 */
package com.galnotra.sdk.base.strategy.login.tiktok.tiktokapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;

public class TikTokEntryActivity extends BaseActivity implements IApiEventHandler {
    public TikTokOpenApi openApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = TikTokOpenApiFactory.create(this);
        Intent intent = getIntent();
        // This activity is the event handler, so the response arrives in onResp or onErrorIntent.
        openApi.handleIntent(intent, TikTokEntryActivity.this);
    }

    private void sendAuthResult(String authCode, int errCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        // This replaces the action given to the constructor, so the receiver sees the package name
        // plus "tiktok_access_token".
        intent.setAction(this.getPackageName() + "tiktok_access_token");
        // Limiting delivery to this package means the not-exported receiver gets the broadcast.
        intent.setPackage(this.getPackageName());
        // Success depends only on a non-empty auth code, and errcode is sent only on failure; a
        // failure with errcode 0 is ignored by the receiver.
        if (!TextUtils.isEmpty(authCode)) {
            intent.putExtra("success", true);
            intent.putExtra("authcode", authCode);
        } else {
            intent.putExtra("success", false);
            intent.putExtra("errcode", errCode);
        }

        // The SDKRuntime context is tried first and the application second; if both are null
        // nothing is sent, but the activity still finishes.
        if (SDKRuntime.getInstance().getApplicationContext() != null) {
            SDKRuntime.getInstance().getApplicationContext().sendBroadcast(intent);
        } else if (LilithSDK.getInstance().getApplication() != null) {
            LilithSDK.getInstance().getApplication().sendBroadcast(intent);
        }

        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types send nothing and leave the activity open.
        if (resp instanceof Authorization.Response) {
            Authorization.Response authResp = (Authorization.Response) resp;
            if (!TextUtils.isEmpty(authResp.authCode)) {
                sendAuthResult(authResp.authCode, 0);
            } else {
                sendAuthResult(null, authResp.errorCode);
            }
        }

    }

    @Override
    public void onErrorIntent(Intent intent) {
        // An intent the API cannot handle is reported as failure code -45, which is non-zero and
        // so reaches the strategy's onLoginResult.
        sendAuthResult(null, -45);
    }
}
