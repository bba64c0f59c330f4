@file:JvmName("ContextActivityKt")

package com.galnotra.sdk.base.util

import android.app.Activity
import android.content.Context

/**
 * 获取 [Activity]，见 [getActivity]
 */
val Context.activity: Activity?
    get() = getActivity()
