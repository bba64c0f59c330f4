/*
 * Forwards TapTap update initialization and game-update requests to an implementation loaded by
 * reflection, after checking that the channel and the config allow it. Every failure is reported
 * through the callback as onCallback(false, code) rather than as an exception. The checks run in
 * this order: channel mismatch, then missing TapTap credentials, then a missing implementation.
 */
package com.galnotra.sdk.base.taptap

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog

object TapTapUpdateManager {
    private const val TAP_UPDATE_INSTANCE_NOT_FOUND = 92000002
    private const val TAP_UPDATE_PARAMS_ERROR = 92000003

    /**
     * Kotlin lazy runs tapInstance only once, on first access. A null result from a failed load is
     * kept and never retried.
     */
    private val tapInstanceDelegate = lazy {
        tapInstance()
    }

    private val getTapInstance: TapTapUpdateInterface? by tapInstanceDelegate

    fun initTap(context: Context, callback: TapTapUpdateCallback) {
        if (checkParams(callback)) {
            getTapInstance?.let {
                it.init(context, callback)
            } ?: run {
                callback.onCallback(false, TAP_UPDATE_INSTANCE_NOT_FOUND)
            }
        }
    }

    fun updateGame(activity: Activity, callback: TapTapUpdateCallback) {
        if (checkParams(callback)) {
            getTapInstance?.let {
                it.updateGame(activity, callback)
            } ?: run {
                callback.onCallback(false, TAP_UPDATE_INSTANCE_NOT_FOUND)
            }
        }
    }

    private const val DAP_THIRD_MEDIA_NOT_MATCH = 92000001
    private fun checkParams(callback: TapTapUpdateCallback): Boolean {
        // A channel whose sdk_third_media is anything other than "taptap", or that has no such
        // entry, stops here with DAP_THIRD_MEDIA_NOT_MATCH before the credentials are read.
        if (isFilter()) {
            callback.onCallback(false, DAP_THIRD_MEDIA_NOT_MATCH)
            return false
        }
        val tapClientId = SDKConfig.getConfigParams().tapClientId
        val tapClientToken =  SDKConfig.getConfigParams().tapClientToken
        return if (TextUtils.isEmpty(tapClientId) || TextUtils.isEmpty(tapClientToken)) {
            callback.onCallback(false, TAP_UPDATE_PARAMS_ERROR)
            false
        } else {
            true
        }
    }

    private fun isFilter(): Boolean {
        val map = ChannelUtil.getDapInfo(SDKConfig.getContext())

        // A missing info map or a missing key counts as an empty value, so the call is filtered.
        val dap_third_media = map?.get("sdk_third_media") ?: ""

        LLog.d("TapTapUpdateManager", "initTap ===> sdk_third_media $dap_third_media")
        return dap_third_media != "taptap"
    }

    private fun tapInstance(): TapTapUpdateInterface? {
        return try {
            val clazz = Class.forName("com.galnotra.sdk.tap.update.TapTapUpdateProxy")
            clazz.newInstance() as TapTapUpdateInterface
        } catch (e: Exception) {
            LLog.e("TapTapUpdateManager", "getTapInstance exception ===> $e")
            null
        }
    }
}
