/*
 * Turns an optional JSON config object into report settings for each channel, parsing each known
 * section once when the object is built. Each map property is filled by a parser that looks up one
 * key with optJSONObject, turns that sub-object back into text and lets Gson convert it to a typed
 * map. A null json, a missing or non-object section, or any exception from Gson gives an empty
 * map. The facebook section is kept as raw JSON text instead.
 */
package com.galnotra.sdk.adkit.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AdReportJson(
    private val json: JSONObject?
) {

    companion object {
        /**
         * One Gson instance, held in the companion, is shared by every parser of every instance.
         */
        private val gson = Gson()
        const val KEY_ADJUST = "adjust"
        const val KEY_FIREBASE = "firebase"
        const val KEY_FACEBOOK = "facebook"
        const val KEY_APPSFLYER = "appsflyer"
        const val KEY_KUAISHOU = "kuaishou"
        const val KEY_TIKTOK = "tiktok"
        const val KEY_ALI = "ali"
        const val KEY_DOUYIN = "douyin"
        const val KEY_TOUTIAO = "toutiao"
        const val KEY_GDT = "guangdiantong"

    }

    /**
     * Example: {"adjust":{"purchase":{"token":"abc"}}} gives "purchase" mapped to {"token":"abc"}.
     * If an inner value is an object where text is expected, Gson throws and the whole adjust map
     * becomes empty.
     */
    val adjustReportJsonInfoMap: Map<String, Map<String, String>> = parseAdjust()
    val fireBaseReportJsonInfoMap: Map<String, String> = parseFirebase()
    /**
     * Holds the compact JSON text of the facebook section, or an empty string when json is null or
     * the section is absent or not an object.
     */
    val faceBookReportJson: String = parseFacebook()
    val appFlyerReportMap: Map<String, String> = parseAppsflyer()
    val kuaishouReportMap: Map<String, String> = parseKuaishou()
    val tiktokReportMap: Map<String, String> = parseTiktok()
    val adChannelMap:Map<String, AdChannelConfig> = parseAdChannel()

    private fun parseAdjust(): Map<String, Map<String, String>> {
        return try {
            // This early return exits parseAdjust itself with an empty map before Gson runs, not
            // just the try block.
            val adjustJson = json?.optJSONObject(KEY_ADJUST) ?: return emptyMap()
            gson.fromJson<Map<String, Map<String, String>>>(
                adjustJson.toString(),
                object : TypeToken<Map<String, Map<String, String>>>() {}.type
            )
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun parseFirebase(): Map<String, String> {
        return try {
            val firebase = json?.optJSONObject(KEY_FIREBASE) ?: return emptyMap()
            gson.fromJson<Map<String, String>>(
                firebase.toString(),
                object : TypeToken<Map<String, String>>() {}.type
            )
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun parseFacebook(): String {
        return json?.optJSONObject(KEY_FACEBOOK)?.toString() ?: ""
    }

    private fun parseAppsflyer(): Map<String, String> {
        return try {
            val appsflyer = json?.optJSONObject(KEY_APPSFLYER) ?: return emptyMap()
            gson.fromJson<Map<String, String>>(
                appsflyer.toString(),
                object : TypeToken<Map<String, String>>() {}.type
            )
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun parseKuaishou(): Map<String, String> {
        return try {
            val kuaishou = json?.optJSONObject(KEY_KUAISHOU) ?: return emptyMap()
            gson.fromJson<Map<String, String>>(
                kuaishou.toString(),
                object : TypeToken<Map<String, String>>() {}.type
            )
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun parseTiktok(): Map<String, String> {
        return try {
            val tiktok = json?.optJSONObject(KEY_TIKTOK) ?: return emptyMap()
            gson.fromJson<Map<String, String>>(
                tiktok.toString(),
                object : TypeToken<Map<String, String>>() {}.type
            )
        } catch (e: Exception) {
            emptyMap()
        }
    }
    /**
     * Reads the "ad_channel" key, which has no companion constant. Gson binds each entry's value
     * to AdChannelConfig fields by reflection.
     */
    private fun parseAdChannel(): Map<String, AdChannelConfig> {
        return try {
            val kuaishou = json?.optJSONObject("ad_channel") ?: return emptyMap()
            gson.fromJson<Map<String, AdChannelConfig>>(
                kuaishou.toString(),
                object : TypeToken<Map<String, AdChannelConfig>>() {}.type
            )
        } catch (e: Exception) {
            emptyMap()
        }
    }
}
