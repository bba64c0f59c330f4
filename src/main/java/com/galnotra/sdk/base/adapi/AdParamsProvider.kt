/*
 * Declares what the ad kit reads from the SDK and reports back to it, in three calling styles:
 * plain getters, suspend init functions that need a coroutine, and callback forms of getFirebaseId
 * and getOaId.
 */
package com.galnotra.sdk.base.adapi

import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.spi.WithDefault
import com.galnotra.sdk.report.ParkAdParamsProviderImpl
import org.json.JSONObject

/**
 * What the ad kit needs to know from the SDK: switches, ids, account and report config.
 */
@WithDefault(ParkAdParamsProviderImpl::class)
interface AdParamsProvider {
    fun isUseAdKit(): Boolean

    fun getParkSdkVersion(): String

    fun isForeign(): Boolean

    fun isFarlight(): Boolean

    fun isEEA(): Boolean

    fun isLogDebug(): Boolean

    fun getIpV6(): String?

    fun getDeeplinkType(): String

    fun getAfDevKey(): String

    fun getAccountParams(): Map<String, Any?>

    fun getReportConfig(): JSONObject?

    fun getFacebookAttributionInfo(): String?

    fun getDapInfo(): Map<String, String>

    fun getDAPChannelInfo(): String

    /**
     * Suspends; getFirebaseIdFromSp is a non-suspending read that may return null.
     */
    suspend fun initFirebaseId(): String

    suspend fun initOaId(): String?

    suspend fun initDAppIdInfo(context: com.galnotra.sdk.context.SDKContext): Map<String, String>?

    suspend fun initIpV6(): String

    fun getFirebaseIdFromSp(): String?

    fun putFirebaseToken(token: String)

    /**
     * Callback form, callable from Java, which cannot call the suspend functions directly.
     */
    fun getFirebaseId(callback: CommonResultCallback<String>)

    fun getOaId(callback: CommonResultCallback<String>)

    fun reportExtraAdId(adId: String)

    fun reportExtraAfId(afId: String?)

    fun isChannelFiltered(name: String): Boolean

    fun saveChannelInfo(channel: String?)
}
