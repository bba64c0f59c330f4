/*
 * Holds the parsed ad config and report config, which AdKitModuleLoader writes on the Configured
 * state, and derives flags from them. Both fields are volatile with internal setters, so other
 * modules can read them but only this module can write them.
 */
package com.galnotra.sdk.adkit.api

import com.galnotra.sdk.adkit.model.AdConfigInfo
import com.galnotra.sdk.adkit.model.AdReportJson
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager

/**
 * 广告工具包配置
 */
object AdConfig {

    @Volatile
    var adReportJson: AdReportJson? = null
        internal set
    
    @Volatile
    var adConfigInfo: AdConfigInfo? = null
        internal set
    
    /**
     * A missing config or switch falls back to 0, which gives false.
     */
    fun isReportPurchaseFromDap(): Boolean {
        val chargeEventDapDatasource = adConfigInfo?.featureSwitch?.chargeEventDapDatasource ?: 0
        return chargeEventDapDatasource != 0
    }

    private fun getParamsProvider(): AdParamsProvider? {
        return ServiceManager.instance.get(AdParamsProvider::class.java)
    }

    fun getAppId(): String {
        return adConfigInfo?.appInfo?.appId ?: ""
    }
    
    fun getPackName(): String {
        return adConfigInfo?.packInfo?.packName ?: ""
    }
    
    /**
     * 是否sdk debug环境
     */
    fun isSDKDebug(): Boolean {
        // A missing config or environment counts as debug. For example, "test" gives true and
        // "prod" gives false.
        return adConfigInfo?.metaInfo?.environment?.let { it != "prod" } ?: true
    }

    fun isForeign() = getParamsProvider()?.isForeign() ?: false

    fun isFarlight() = getParamsProvider()?.isFarlight() ?: false
}
