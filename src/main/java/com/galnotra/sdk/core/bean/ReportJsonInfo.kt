package com.galnotra.sdk.core.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import org.json.JSONObject

/**
 * The Parkway report config: per channel the event name mapping (adjust: alias and token per
 * event), the channels' report switches and the SLS section. Built from the raw JSON text; a
 * missing or malformed section is empty.
 */
class ReportJsonInfo(private val reportConfig: String?) : Serializable {

    /**
     * The whole report config, or null when the text is no JSON object.
     */
    val reportJson: JSONObject?
        get() = try {
            reportConfig?.let { JSONObject(it) }
        } catch (e: Exception) {
            null
        }

    val adjustReportJsonInfoMap: Map<String, Map<String, String>> =
        parse("adjust", object : TypeToken<Map<String, Map<String, String>>>() {})
    val fireBaseReportJsonInfoMap: Map<String, String> = parse("firebase", stringMap())
    val faceBookReportJson: String = reportJson?.optJSONObject("facebook")?.toString() ?: ""
    val appFlyerReportMap: Map<String, String> = parse("appsflyer", stringMap())
    val kuaishouReportMap: Map<String, String> = parse("kuaishou", stringMap())
    val tiktokReportMap: Map<String, String> = parse("tiktok", stringMap())
    val adChannelMap: Map<String, ReportAdChannel> =
        parse("ad_channel", object : TypeToken<Map<String, ReportAdChannel>>() {})

    /** Ad kit grey scale: 1 when the ad kit reports instead of the older reporters. */
    val adkitGreyScale: Int = reportJson?.optInt("adkit_grey_scale", 0) ?: 0

    @Transient
    private var sls: SLS? = null

    fun getSLS(): SLS {
        sls?.let { return it }
        val section = reportJson?.optJSONObject("sls")
        val parsed = try {
            section?.let { Gson().fromJson(it.toString(), SLS::class.java) }
        } catch (e: Exception) {
            null
        } ?: SLS()
        sls = parsed
        return parsed
    }

    private fun stringMap() = object : TypeToken<Map<String, String>>() {}

    private fun <T> parse(key: String, type: TypeToken<Map<String, T>>): Map<String, T> {
        return try {
            val section = reportJson?.optJSONObject(key) ?: return emptyMap()
            Gson().fromJson<Map<String, T>>(section.toString(), type.type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * SLS section: the log types that carry the common parameters.
     */
    class SLS(
        @SerializedName("common_params_log_types") private val commonParamsLogTypes: List<String>? = null
    ) : Serializable {
        fun getCommonParamsLogTypes(): List<String> = commonParamsLogTypes ?: emptyList()
    }
}
