/*
 * Holds SDK initialization settings: publisher type, area code type, locale, envId, two timeouts
 * and an environment. The deprecated fields are still stored and printed. Three constructors set
 * none, all four, or only envId of the basic fields. The rest keep their defaults.
 */
package com.galnotra.sdk.base.model

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import java.util.Locale

class LLHConfiguration {

    @Deprecated(
        message = "setPublisherType is deprecated, use ParkConfig.json instead")
    var publisherType: PublisherType? = null

    @Deprecated(
        message = "setAreaCodeType is deprecated, use ParkConfig.json instead")
    var areaCodeType: AreaCodeType? = null
    @Deprecated(
        message = "setLocale is deprecated, use LilithSDK.getInstance().setLocale instead"
    )
    var locale: Locale? = null
    /**
     * The custom setter only stores the value.
     */
    var envId = ""
        set(value) {
            field = value
        }

    /**
     * The default is fixed when the object is built, from SDKConfig.isForeign at that moment: 500
     * in the foreign build, 200 otherwise.
     */
    var timeoutWithCache: Long =
        if (SDKConfig.isForeign) {
            500L // 国际默认值，毫秒单位
        } else {
            200L // 国服默认值，毫秒单位
        }
    var timeoutWithoutCache: Long = 10000

    var llHSDKEnvironment: LLHSDKEnvironment = LLHSDKEnvironment.PRODUCTION

    constructor()

    /**
     * @param publisherType 发行商类型
     * @param areaCodeType 区号类型
     * @param locale 语言地区
     * @param envId 环境ID
     */
    constructor(
        publisherType: PublisherType?,
        areaCodeType: AreaCodeType?,
        locale: Locale?,
        envId: String
    ) {
        this.publisherType = publisherType
        this.areaCodeType = areaCodeType
        this.locale = locale
        this.envId = envId
    }

    /**
     * @param envId 环境ID
     */
    constructor(
        envId: String
    ) {
        this.envId = envId
    }

    override fun toString(): String {
        // Null deprecated fields print as "null".
        return "LLHConfiguration{" +
            "envId=" + envId +
            ", publisherType=" + (publisherType?:"null") +
            ", areaCodeType=" + (areaCodeType?:"null") +
            ", locale=" + (locale?:"null") +
            ", timeoutWithCache=" + timeoutWithCache +
            ", timeoutWithoutCache=" + timeoutWithoutCache +
            ", environment=" + llHSDKEnvironment +
            '}'
    }
}
