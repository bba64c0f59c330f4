/*
 * Converts any object Gson can serialize into a typed configuration made of fifteen section beans.
 * fromAny serializes the source to a JSON tree. optBean then reads each snake_case section key and
 * deserializes it into its nested bean, using the same Gson instance. A section that is missing,
 * is not an object or cannot be read falls back to that bean's default instance, so a failure
 * stays inside its own section. A null source, or one that does not serialize into a JSON object,
 * yields null.
 */
package com.galnotra.sdk.adkit.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class AdConfigInfo(
    val metaInfo: MetaInfoBean = MetaInfoBean(),
    val appInfo: AppInfoBean = AppInfoBean(),
    val packInfo: PackInfoBean = PackInfoBean(),
    val adjust: AdjustBean = AdjustBean(),
    val appsFlyer: AppsflyerBean = AppsflyerBean(),
    val facebook: FacebookBean = FacebookBean(),
    val googleAdword: GoogleAdwordBean = GoogleAdwordBean(),
    val guangDianTong: GuangDianTongBean = GuangDianTongBean(),
    val kuaishou: KuaiShouBean = KuaiShouBean(),
    val tiktok: TikTokBean = TikTokBean(),
    val tiktokAds: TiktokAdsBean = TiktokAdsBean(),
    val toutiao: ToutiaoBean = ToutiaoBean(),
    val douyin: DouYinBean = DouYinBean(),
    val report: ReportBean = ReportBean(),
    val featureSwitch: FeatureSwitchBean = FeatureSwitchBean()
) {
    companion object {
        private val gson = Gson()

        fun fromAny(source: Any?): AdConfigInfo? {
            if (source == null) return null
            return try {
                // asJsonObject throws when the tree is an array or a primitive, for example for a
                // source of "abc". The catch below turns that into null.
                val json: JsonObject = gson.toJsonTree(source).asJsonObject
                // These key strings must match the incoming JSON exactly. A misspelled key
                // silently produces the default bean, because optBean treats it as absent.
                AdConfigInfo(
                    metaInfo = json.optBean("meta_info", MetaInfoBean()),
                    appInfo = json.optBean("app_info", AppInfoBean()),
                    packInfo = json.optBean("pack_info", PackInfoBean()),
                    adjust = json.optBean("adjust", AdjustBean()),
                    appsFlyer = json.optBean("appsflyer", AppsflyerBean()),
                    facebook = json.optBean("facebook", FacebookBean()),
                    googleAdword = json.optBean("google_adword", GoogleAdwordBean()),
                    guangDianTong = json.optBean("guang_dian_tong", GuangDianTongBean()),
                    kuaishou = json.optBean("kuaishou", KuaiShouBean()),
                    tiktok = json.optBean("tiktok", TikTokBean()),
                    tiktokAds = json.optBean("tiktok_ads", TiktokAdsBean()),
                    toutiao = json.optBean("toutiao", ToutiaoBean()),
                    douyin = json.optBean("douyin", DouYinBean()),
                    report = json.optBean("report", ReportBean()),
                    featureSwitch = json.optBean("feature_switch", FeatureSwitchBean())
                )
            } catch (_: Throwable) {
                null
            }
        }

        /**
         * reified lets T::class.java name the bean class at each call site. The default is
         * returned for an absent key, an explicit JSON null or any non-object value, because
         * isJsonObject is false for each of these.
         */
        private inline fun <reified T> JsonObject.optBean(key: String, default: T): T {
            val el = this.get(key) ?: return default
            if (!el.isJsonObject) return default
            return try {
                // Each bean's parameters all have defaults, so Kotlin gives it a no-arg
                // constructor that Gson uses. Fields absent from the section keep their null or 0
                // defaults.
                gson.fromJson(el, T::class.java)
            } catch (_: Throwable) {
                // One unreadable field throws away the whole section, not just that field. For
                // example, a nested object where report_trac expects an int leaves report as
                // ReportBean().
                default
            }
        }
    }

    data class MetaInfoBean(
        @SerializedName("environment") val environment: String? = null
    )

    data class AppInfoBean(
        @SerializedName("app_id") val appId: String? = null,
        @SerializedName("game_id") val gameId: String? = null
    )

    data class PackInfoBean(
        @SerializedName("channel_id") val channelId: String? = null,
        @SerializedName("pack_name") val packName: String? = null
    )

    data class AdjustBean(
        @SerializedName("app_secret") val appSecret: String? = null,
        @SerializedName("app_token") val appToken: String? = null
    )

    data class AppsflyerBean(
        @SerializedName("dev_key") val devKey: String? = null
    )

    data class FacebookBean(
        @SerializedName("app_id") val appId: String? = null,
        @SerializedName("app_invite_url") val appInviteUrl: String? = null,
        @SerializedName("app_secret") val appSecret: String? = null
    )

    data class GoogleAdwordBean(
        @SerializedName("conversion_id") val conversionId: String? = null,
        @SerializedName("label_install") val labelInstall: String? = null,
        @SerializedName("label_launch") val labelLaunch: String? = null,
        @SerializedName("label_purchase") val labelPurchase: String? = null
    )

    data class GuangDianTongBean(
        @SerializedName("app_id") val appId: String? = null,
        @SerializedName("app_key") val appKey: String? = null
    )

    data class KuaiShouBean(
        @SerializedName("app_id") val appId: String? = null,
        val name: String? = null
    )

    data class TikTokBean(
        @SerializedName("client_key") val clientKey: String? = null,
        @SerializedName("client_secret") val clientSecret: String? = null,
        @SerializedName("redirect_uri") val redirectUri: String? = null
    )

    data class TiktokAdsBean(
        @SerializedName("app_id") val appId: String? = null
    )

    data class ToutiaoBean(
        @SerializedName("app_id") val appId: String? = null
    )

    data class DouYinBean(
        @SerializedName("app_id") val appId: String? = null
    )

    data class ReportBean(
        @SerializedName("report_trac") val reportTrac: Int = 0
    )

    /**
     * The flags are plain ints, with 0 when the key is absent. For isAdjustIndiaReport only
     * exactly 1 counts, so a report_adjust_india of 2 gives false.
     */
    data class FeatureSwitchBean(
        @SerializedName("report_adjust") val reportAdjust: Int = 0,
        @SerializedName("report_adjust_india") val reportAdjustIndia: Int = 0,
        @SerializedName("report_apps_flyer") val reportAppsFlyer: Int = 0,
        @SerializedName("report_facebook") val reportFacebook: Int = 0,
        @SerializedName("report_firebase") val reportFirebase: Int = 0,
        @SerializedName("report_gdt") val reportGdt: Int = 0,
        @SerializedName("report_kuaishou") val reportKuaishou: Int = 0,
        @SerializedName("report_toutiao") val reportToutiao: Int = 0,
        @SerializedName("report_adwords") val reportAdwords: Int = 0,
        @SerializedName("report_play_phone") val reportPlayPhone: Int = 0,
        @SerializedName("is_debug") val isDebug: Int = 0,
        @SerializedName("charge_event_dap_datasource") val chargeEventDapDatasource: Int = 0
    ) {
        /** reportAdjustIndia 为 1 时为 true；每次读取时计算，Gson 反序列化后也能得到正确值 */
        val isAdjustIndiaReport: Boolean get() = reportAdjustIndia == 1
    }
}
