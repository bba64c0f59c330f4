/*
 * Reads the app's channel metadata and returns it as a string map. It first tries a JSON value
 * that the VasDolly library's ChannelReaderUtil reads by ID, and it falls back to a dap.properties
 * asset when that gives nothing. reportName caches the sdk_third_media field from that map once,
 * and isFilter compares names against it. getForceUpdateUrl builds an update URL from the aos_adid
 * field and configured URLs. A separate channel string is written to and read from private
 * SharedPreferences.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.tencent.vasdolly.helper.ChannelReaderUtil
import java.util.HashMap
import java.util.Properties
import org.json.JSONObject

object ChannelUtil {

    private const val TAG = "ChannelUtil"

    /**
     * Computed on first access only, with whatever SDKConfig.context is then. If getDapInfo
     * returns null or has no sdk_third_media at that point, the cached value stays null for the
     * object's lifetime.
     */
    private val reportName by lazy {
        val dapInfo = getDapInfo(SDKConfig.context)
        if (dapInfo == null) {
            LLog.d(TAG, "getReportName: dap.properties missing")
        }
        dapInfo?.get("sdk_third_media")?.trim()
    }

    /**
     * Returns true when no report name is set or it is "default". Otherwise only an exact match
     * passes: with reportName "abc", isFilter("abc") is false and isFilter("xyz") is true.
     */
    @JvmStatic
    fun isFilter(name: String): Boolean =
        if (TextUtils.isEmpty(reportName)) true
        else if ("default" == reportName) true
        else name != reportName

    @JvmStatic
    fun getDapInfo(context: Context?): Map<String, String>? {
        // Foreign builds and a null context return null. A failed read returns an empty map
        // instead, so callers can tell "not applicable" from "nothing found".
        if (SDKConfig.isForeign()) return null
        if (context == null) return null

        val result = HashMap<String, String>()
        try {
            // A blank value is treated as absent, so the JSON branch is skipped and the asset
            // fallback runs.
            val str = ChannelReaderUtil.getStringValueById(context, -2012130048)
                ?.takeIf { it.isNotBlank() }
            if (str != null) {
                try {
                    // optString gives an empty string for missing keys, so after a successful
                    // parse all five keys exist, even when their values are empty.
                    JSONObject(str).also {
                        result["aos_channel"] = it.optString("aos_channel")
                        result["aos_adid"] = it.optString("aos_adid")
                        result["game_id"] = it.optString("game_id")
                        result["sdk_third_media"] = it.optString("sdk_third_media")
                        result["spreader_id"] = it.optString("spreader_id")
                        LLog.d(TAG, "getDapInfo vasDolly: $result")
                    }
                } catch (e: Exception) {
                    LLog.d(TAG, "getDapInfo: exception ${e.message}")
                }
            }
            // Runs only when VasDolly returned nothing or the JSON parse threw. A parse that found
            // only empty fields still fills the map and skips this step.
            if (result.isEmpty()) {
                // VasDolly解析失败再用原始dap.properties
                context.assets.open("dap.properties").use { inStream ->
                    Properties().apply { load(inStream) }.let { properties ->
                        result["aos_channel"] = properties.getProperty("aos_channel")
                        result["aos_adid"] = properties.getProperty("aos_adid")
                        result["game_id"] = properties.getProperty("game_id")
                        // Unlike the first three keys, these two are added only when the property
                        // exists.
                        properties.getProperty("sdk_third_media")?.let { sdk_third_media ->
                            result["sdk_third_media"] = sdk_third_media
                        }
                        properties.getProperty("spreader_id")?.let { spreader_id ->
                            result["spreader_id"] = spreader_id
                        }
                        LLog.d(TAG, "getDapInfo dap.properties: $result")
                    }
                }
            }
        } catch (ex: Exception) {
            // Any failure, including a missing asset, is logged, and the map is returned as filled
            // so far.
            LLog.w(TAG, "getDapInfo: ${ex.message}")
        }
        return result
    }

    @JvmStatic
    fun getForceUpdateUrl(version: String): String {
        // Example: with aos_adid "123", version "2.0" and distributionUrl
        // "a/{version}/{aos_adid}", the result is "a/2.0/123". If aos_adid or version is blank, or
        // distributionUrl is null, mainUrl is used, then an empty string.
        val aosAdId = getDapInfo(SDKConfig.context)?.get("aos_adid")
        if (aosAdId.isNullOrBlank() || version.isBlank()) {
            return SDKConfig.configParams.mainUrl ?: ""
        }
        return SDKConfig.configParams.distributionUrl?.replace("{version}", version)
            ?.replace("{aos_adid}", aosAdId)
            ?: SDKConfig.configParams.mainUrl ?: ""
    }

    @JvmStatic
    fun saveChannelInfo(context: Context, channel: String?) {
        // commit writes synchronously, so the value is stored before the method returns. Passing a
        // null channel removes the key.
        context.getSharedPreferences("lilith_dap_channel", Context.MODE_PRIVATE).edit()
            .putString("channel", channel)
            .commit()
    }

    @JvmStatic
    fun getDAPChannelInfo(context: Context?): String? {
        // A null context and a missing key both give an empty string.
        if (context == null) return ""
        val channel = context.getSharedPreferences("lilith_dap_channel", Context.MODE_PRIVATE)
            .getString("channel", "")
        LLog.d(TAG, "getDAPChannelInfo = $channel")
        return channel
    }
}
