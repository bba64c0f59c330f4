// Stand-in for the Alibaba netspeed library used by SLS network diagnosis (com.alibaba.netspeed.network.Utils): only the members the SDK calls.
package com.alibaba.netspeed.network;

/**
 * Holds the device id the probes report.
 */
public final class Utils {
    private static volatile String deviceId = "";

    private Utils() {
    }

    public static void setDeviceId(String id) {
        deviceId = id == null ? "" : id;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
