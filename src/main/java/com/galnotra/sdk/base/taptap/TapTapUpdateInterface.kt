package com.galnotra.sdk.base.taptap

import android.app.Activity
import android.content.Context

/**
 * The TapTap in-app update module (loaded by name when the game ships it).
 */
interface TapTapUpdateInterface {
    fun init(context: Context, callback: TapTapUpdateCallback)

    fun updateGame(activity: Activity, callback: TapTapUpdateCallback)
}
