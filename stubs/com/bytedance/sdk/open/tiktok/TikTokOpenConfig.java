/*
 * Stand-in for the TikTok OpenSDK v1 (com.bytedance.sdk:opensdk-tiktok), which no registry here
 * serves: only the members this app calls. Authorization is done by the TikTok app (the host),
 * which answers to the caller's entry activity with the extras read in TikTokOpenApi.
 */
package com.bytedance.sdk.open.tiktok;

public class TikTokOpenConfig {
    public String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
