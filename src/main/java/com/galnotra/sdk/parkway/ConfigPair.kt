package com.galnotra.sdk.parkway

/**
 * The two parkway configs of one env id, the time they were fetched (-1 when unknown) and a tag
 * naming where they came from (network, raw cache, legacy cache, raw asset).
 */
data class ConfigPair<P, R>(
    val parkwayConfig: P,
    val reportConfig: R,
    val timestamp: Long,
    val tag: String,
)
