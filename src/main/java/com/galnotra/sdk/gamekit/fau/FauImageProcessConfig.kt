/*
 * Options for image processing: an optional target format, metadata stripping that defaults to on,
 * and an optional memory cap.
 */
package com.galnotra.sdk.gamekit.fau

data class FauImageProcessConfig @JvmOverloads constructor(
    val targetFormat: String? = null,
    val stripMetadata: Boolean = true,
    val maxMemoryBytes: Long? = null
) {
    companion object {
        /**
         * 300 × 1024 × 1024 = 314,572,800 bytes.
         */
        const val DEFAULT_MAX_MEMORY_BYTES: Long = 300L * 1024L * 1024L
    }
}
