/*
 * Stand-in for the TikTok OpenSDK v1 (com.bytedance.sdk:opensdk-tiktok), which no registry here
 * serves: only the members this app calls. Authorization is done by the TikTok app (the host),
 * which answers to the caller's entry activity with the extras read in TikTokOpenApi.
 */
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

public class TikTokOpenApiFactory {
    private static TikTokOpenConfig sConfig;

    public static boolean init(TikTokOpenConfig config) {
        if (config == null || config.clientKey == null || config.clientKey.isEmpty()) {
            return false;
        }
        sConfig = config;
        return true;
    }

    /** The client key is the one given to init (null before init). */
    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi(activity, sConfig == null ? null : sConfig.clientKey);
    }
}
