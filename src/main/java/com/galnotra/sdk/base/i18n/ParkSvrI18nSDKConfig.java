/*
 * getCdnPath rebuilds the remote folder from the first configured SDK host on every call, so host
 * changes show at once.
 */
package com.galnotra.sdk.base.i18n;

import com.galnotra.sdk.base.config.SDKConfig;

import java.util.List;

/**
 * SDK 自己的服务端错误码多语言配置：内置文件 park_svr_i18n.json，
 * 远端目录为 SDK 服务地址下的 /park_svr_i18n/&lt;debug|release&gt;/&lt;abroad|domestic&gt;
 */
public class ParkSvrI18nSDKConfig implements ParkSvrI18nConfig {

    private static final String ASSETS_CONFIG_NAME = "park_svr_i18n.json";

    private final ParkSvrI18nMananger.AppMode mAppMode;

    public ParkSvrI18nSDKConfig(ParkSvrI18nMananger.AppMode appMode) {
        // A null mode counts as RELEASE; only DEBUG gives the debug folder.
        mAppMode = appMode == null ? ParkSvrI18nMananger.AppMode.RELEASE : appMode;
    }

    @Override
    public String getAssetsConfigName() {
        return ASSETS_CONFIG_NAME;
    }

    @Override
    public String getCdnPath(boolean isForeign) {
        String host = "";
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        if (hosts != null && !hosts.isEmpty() && hosts.get(0) != null) {
            host = hosts.get(0);
        }
        if (!host.startsWith("http")) {
            host = "https://" + host;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        String mode = mAppMode == ParkSvrI18nMananger.AppMode.DEBUG ? "debug" : "release";
        return host + "/park_svr_i18n/" + mode + "/" + (isForeign ? "abroad" : "domestic");
    }
}
