// Stand-in: the SDK reads a value hidden in an image asset ("cv.png") for the college
// verification. That hidden value is the maker's and is not decoded here; no decoder is written.
// extractText finds no value, and the caller then shows its failure toast, as it does for a
// missing value.
package com.galnotra.sdk.common.util

import android.content.Context

object ImageValueDecoder {
    @Suppress("UNUSED_PARAMETER")
    fun extractText(context: Context, assetName: String): String? = null
}
