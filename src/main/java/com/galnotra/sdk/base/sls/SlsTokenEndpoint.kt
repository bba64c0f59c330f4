package com.galnotra.sdk.base.sls

import com.galnotra.sdk.base.config.SDKConfig

/**
 * Hosts that serve the SLS token, in fail-over order: the SDK server hosts of the config.
 */
object SlsTokenEndpoint {
    val endpointList: List<String>
        get() = SDKConfig.configParams.sdkHostList?.filter { it.isNotBlank() } ?: emptyList()
}
