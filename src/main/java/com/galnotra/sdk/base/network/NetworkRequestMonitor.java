/*
 * Builds a two-entry map of a request URL and its duration, formatted as a string, and passes it
 * to LLog.uploadLogWithRootNewFormat under network_monitor. Any exception is printed and
 * swallowed, so it does not reach the caller.
 */
package com.galnotra.sdk.base.network;

import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;

public class NetworkRequestMonitor {

    // 请求地址
    private static final String ATTR_REQUEST_URL = "request_url";

    // 请求耗时
    private static final String ATTR_REQUEST_DURATION = "request_duration";

    /**
     * sdk 网络监控
     */
    public static void sendNetworkMonitorLog(float duration, String url) {

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(ATTR_REQUEST_DURATION, String.valueOf(duration));
            map.put(ATTR_REQUEST_URL, url);
            LLog.uploadLogWithRootNewFormat("network_monitor", "info", "Network", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
