package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig

/**
 * Parkway servers, tried in order. ParkConfig.json may name them ("parkway_endpoints": [urls]);
 * otherwise the publisher's and region's own servers are used.
 */
internal object ParkwayEndpoint {
    private const val KEY_ENDPOINTS = "parkway_endpoints"

    private val FOREIGN = listOf("https://parkway.gamestudio.example", "https://parkway-backup.gamestudio.example")
    private val DOMESTIC = listOf("https://parkway-cn.gamestudio.example", "https://parkway-cn-backup.gamestudio.example")
    private val FARLIGHT = listOf("https://parkway.farlight.example")

    fun getEndpointList(isForeign: Boolean, isFarlight: Boolean): List<String> {
        val configured = SDKConfig.getParkConfigStringList(KEY_ENDPOINTS)
        if (!configured.isNullOrEmpty()) return configured
        return when {
            isFarlight -> FARLIGHT
            isForeign -> FOREIGN
            else -> DOMESTIC
        }
    }
}
