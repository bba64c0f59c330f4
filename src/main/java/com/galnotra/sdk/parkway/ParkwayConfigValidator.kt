package com.galnotra.sdk.parkway

import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo

/**
 * A config is usable when both parts are there and the parkway part names the app, the package,
 * the SDK server and its meta info, which SDK init reads without checks.
 */
internal class ParkwayConfigValidator {

    fun validate(config: ConfigPair<ParkWayInfo, ReportJsonInfo>?): Boolean {
        if (config == null) return false
        val info = config.parkwayConfig ?: return false
        if (config.reportConfig == null) return false
        val baseUrl = info.baseUrl ?: return false
        return info.appInfo != null && info.packInfo != null && info.metaInfo != null &&
            !(baseUrl.sdk.isNullOrEmpty() && baseUrl.sdkServerList.isNullOrEmpty())
    }

    /**
     * A missing or unusable local config must be replaced from the network.
     */
    fun shouldUpdate(config: ConfigPair<ParkWayInfo, ReportJsonInfo>?): Boolean {
        return !validate(config)
    }
}
