/*
 * Singleton whose annotated methods a WebView page can call. They return the SDK version name and
 * the language code derived from the SDK's configured locale, both read from SDKConfig at call
 * time.
 */
package com.galnotra.sdk;

import android.webkit.JavascriptInterface;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

/**
 * 提供给网页的 SDK 信息接口（window.lilithSDKBridge）
 */
public final class JavascriptBridge {

    private static final String INTERFACE_NAME = "lilithSDKBridge";

    private static final JavascriptBridge INSTANCE = new JavascriptBridge();

    private JavascriptBridge() {
    }

    public static JavascriptBridge getInstance() {
        return INSTANCE;
    }

    public static String getInterfaceName() {
        return INTERFACE_NAME;
    }

    @JavascriptInterface
    public String getSDKVersion() {
        String version = AppUtils.getSDKVersionName(SDKConfig.INSTANCE.getContext());
        // A null version becomes an empty string, so the page always receives a string.
        return version == null ? "" : version;
    }

    @JavascriptInterface
    public String getLanguage() {
        return DeviceUtils.getLilithLanguageCode(SDKConfig.INSTANCE.getLocale());
    }
}
