/*
 * Adds an error-code extension for throwables and two Context.showError toast helpers. Each
 * showError first tries the caller's customErrorTips lambda, and uses CommonErrorHelper's mapping
 * only when that lambda returns null.
 */
@file:JvmName("CommonErrorHelperKt")

package com.galnotra.sdk.common.error

import android.content.Context

import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.core.async.GeneralException

/**
 * Any throwable other than GeneralException yields -1, which then appears in the generic fallback
 * tips.
 */
val Throwable.errCode: Int
    get() = when (this) {
        is GeneralException -> errCode
        else -> -1
    }

fun Context.showError(
    e: Throwable,
    unknownErrorTips: Int = 0,
    customErrorTips: (Context.(Throwable) -> CharSequence?) = { null }
) {
    Toasts.show(this, customErrorTips(e) ?: CommonErrorHelper.getErrorTips(this, e, unknownErrorTips))
}

fun Context.showError(
    code: Int,
    msg: String? = null,
    unknownErrorTips: Int = 0,
    customErrorTips: (Context.(Int, String?) -> CharSequence?) = { _, _ -> null }
) {
    Toasts.show(
        this,
        customErrorTips(code, msg) ?: CommonErrorHelper.getErrorTips(
            this,
            code,
            msg,
            unknownErrorTips
        )
    )
}
