/*
 * Names the attribution provider: Adjust or AppsFlyer.
 */
package com.galnotra.sdk.common.constant;

/**
 * 归因数据来源
 */
public enum AttributionSource {
    ADJUST,
    APPSFLYER,
}
