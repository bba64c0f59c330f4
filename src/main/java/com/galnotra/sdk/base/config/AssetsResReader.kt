package com.galnotra.sdk.base.config

import android.content.Context

/**
 * Reads a file of the app's assets as UTF-8 text.
 */
class AssetsResReader {

    /**
     * The whole content of the asset at filePath; throws when it cannot be read.
     */
    fun readContentFromStream(context: Context, filePath: String): String? {
        return context.assets.open(filePath).use { input ->
            input.readBytes().toString(Charsets.UTF_8)
        }
    }
}
