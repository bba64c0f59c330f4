/*
 * Stand-in for the TikTok OpenSDK v1 (com.bytedance.sdk:opensdk-tiktok), which no registry here
 * serves: only the members this app calls. Authorization is done by the TikTok app (the host),
 * which answers to the caller's entry activity with the extras read in TikTokOpenApi.
 */
package com.bytedance.sdk.open.tiktok.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
