package com.galnotra.sdk.base.taptap

/**
 * Result of a TapTap update step; code tells why it failed.
 */
fun interface TapTapUpdateCallback {
    fun onCallback(success: Boolean, code: Int)
}
