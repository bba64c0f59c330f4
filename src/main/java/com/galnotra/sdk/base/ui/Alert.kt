package com.galnotra.sdk.base.ui

import android.content.Context
import androidx.annotation.StringRes

import com.galnotra.sdk.base.config.SDKConfig

/**
 * Id 0 means no text; lookup prefers SDKConfig.context over the receiver.
 */
internal fun Context.getStringOrNull(@StringRes resId: Int): String? {
    if (resId == 0) return null
    return (SDKConfig.context ?: this).getString(resId)
}

fun Context.alert(): Alert.Builder {
    return Alert.Builder(this)
}
