/*
 * Holds optional cache-control text and extra string pairs; @JvmOverloads lets Java callers leave
 * out either.
 */
package com.galnotra.sdk.gamekit.fau

data class FauConfig @JvmOverloads constructor(
    val cacheControl: String? = null,
    val ext: Map<String, String>? = null,
)
