/*
 * Initializes the TikTok open SDK. After the base init it reads the client key from the app's
 * config under "lilith_sdk_tiktok_client_id" and passes it to TikTokOpenApiFactory.init. When
 * there is no application or no key, it only logs an error and does not initialize the factory.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.strategy.login.TikTokBaseStrategy;
import com.galnotra.sdk.common.util.AppUtils;

public class TikTokManager extends TikTokBaseStrategy {
    public final static String TAG = "TikTokManager";

    @Override
    public void init() {
        super.init();
        Application context = LilithSDK.getInstance().getApplication();
        if(context == null) {
            Log.e(TAG, "init: TikTokManager context is null");
            return;
        }
        // The empty default treats a missing entry the same as an empty key.
        String tiktokClientKey = AppUtils.getConfigValue(context,"lilith_sdk_tiktok_client_id","");
        if(!TextUtils.isEmpty(tiktokClientKey)){
            TikTokOpenConfig tiktokOpenConfig = new TikTokOpenConfig(tiktokClientKey);
            TikTokOpenApiFactory.init(tiktokOpenConfig);
        }
        else{
            Log.e(TAG, "init: tiktokClientKey is null, please insert lilith_sdk_tiktok_client_id in lilith_sdk_meta_info.xml");
        }
    }

}
