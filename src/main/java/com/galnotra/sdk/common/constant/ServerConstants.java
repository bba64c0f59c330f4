/*
 * Reads the port and host name from the first entry of the configured SDK host list, parsed with
 * OkHttp's HttpUrl; the GM getters return those same values.
 */
package com.galnotra.sdk.common.constant;

import com.galnotra.sdk.base.config.SDKConfig;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * SDK 服务端地址：取配置的第一个 SDK host（ConfigParmsInfo.sdkHostList）
 */
public final class ServerConstants {

    private static final int DEFAULT_PORT = 443;

    private ServerConstants() {
    }

    /**
     * SDK 服务端端口：host 中写明的端口，否则为其 scheme 的默认端口（https 为 443）
     */
    public static int getPort() {
        HttpUrl url = sdkHostUrl();
        // A host with :8443 gives 8443, and an http host without a port gives 80.
        return url == null ? DEFAULT_PORT : url.port();
    }

    /**
     * GM（分享链接）服务：配置中没有单独的 GM 地址，与 SDK 服务端相同；返回不带 scheme 和端口的主机名，没有配置时为 ""
     */
    public static String getGMHost() {
        HttpUrl url = sdkHostUrl();
        return url == null ? "" : url.host();
    }

    public static int getGMPort() {
        return getPort();
    }

    private static HttpUrl sdkHostUrl() {
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        if (hosts == null || hosts.isEmpty() || hosts.get(0) == null) {
            return null;
        }
        // HttpUrl.parse returns null for text that isn't an http or https URL, which the getters
        // treat as no host.
        return HttpUrl.parse(hosts.get(0));
    }
}
