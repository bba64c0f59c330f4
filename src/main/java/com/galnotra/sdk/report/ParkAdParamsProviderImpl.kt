/*
 * Supplies the ad module with SDK settings, account data and device identifiers by forwarding to
 * SDKConfig, resource config, the ReportUtil and ChannelUtil helpers, and services looked up
 * through ServiceManager when called. Synchronous getters turn null results into empty strings or
 * maps wherever the return type is non-null. The suspend init methods turn callback-based services
 * into suspending calls, or call a suspending service directly, and fall back to an empty string
 * or null when a service is missing or throws. The class keeps no state of its own besides the log
 * tag.
 */
package com.galnotra.sdk.report

import com.galnotra.sdk.context.SDKContext
import android.content.Context

import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.coroutine.safeResume
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.handler.IPv6Handler
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.FirebaseService
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * OS 公共模块中转给广告参数的接口实现类
 */
internal class ParkAdParamsProviderImpl : AdParamsProvider {

    private val TAG = "AdParamsProvider"

    /**
     * Looked up again on every access, so a service registered after this object was built is
     * still found; when none is registered, getAccountParams fills every value with null.
     */
    private val accountService: AccountService?
        get() = ServiceManager.getInstance().get(AccountService::class.java)

    override fun isUseAdKit(): Boolean {
        return SDKConfig.isUseAdKit
    }

    override fun getParkSdkVersion(): String {
        return AppUtils.getSDKVersionName(SDKConfig.context) ?: ""
    }

    override fun isForeign(): Boolean {
        return SDKConfig.isForeign
    }

    override fun isFarlight(): Boolean {
        return SDKConfig.isFarlight
    }

    override fun isEEA(): Boolean {
        return SDKConfig.isEEA
    }

    override fun isLogDebug(): Boolean {
        return LLHDebug.debugMode
    }

    /**
     * Reads the value ReportUtil's ipV6 holder has now without starting a query; initIpV6 is the
     * method that actually asks the handler.
     */
    override fun getIpV6(): String? {
        return ReportUtil.ipV6.value
    }

    /**
     * A missing resource key gives an empty string twice over: through the default argument and
     * through the elvis fallback for a null return.
     */
    override fun getDeeplinkType(): String {
        return AndroidResConfig.getConfigValue(
            SDKConfig.context,
            "lilith_sdk_deferred_deeplink_type",
            ""
        ) ?: ""
    }

    override fun getAfDevKey(): String {
        return AndroidResConfig.getConfigValue(
            SDKConfig.context,
            "lilith_sdk_appsflyer_dev_key",
            ""
        ) ?: ""
    }

    override fun getAccountParams(): Map<String, Any?> {
        // 账号信息
        val user: User? = accountService?.currentUser
        val userInfo = user?.userInfo

        // The map always holds the same eight keys; with no user or no userInfo the values are
        // null rather than the keys being left out, and login_type carries the name of the login
        // type, not the object.
        return mapOf(
            "app_uid" to user?.appUid,                   // 账号数据：用户id
            "app_token" to user?.appToken,               // 账号数据：用户token
            "open_id" to userInfo?.open_id,              // 账号数据：openId
            "plat_openid" to userInfo?.platOpenId,       // 账号数据：platOpenId
            "gm_open_id" to userInfo?.gmOpenId,          // 账号数据：gmOpenId
            "is_new_reg" to userInfo?.isNewReg,          // 账号数据：是否新用户
            "login_type" to user?.loginType?.name,       // 账号数据：登录方式
            "last_login_time" to user?.lastLoginTime     // 账号数据：上次登录时间
        )
    }

    override fun getReportConfig(): JSONObject? {
        return SDKConfig.configParams.reportJsonInfo?.reportJson
    }

    override fun getFacebookAttributionInfo(): String? {
        return ReportUtil.getFacebookAttributionInfo(SDKConfig.context)
    }

    /**
     * A null result from ChannelUtil becomes an empty map, so callers never need a null check.
     */
    override fun getDapInfo(): Map<String, String> {
        return ChannelUtil.getDapInfo(SDKConfig.context) ?: emptyMap()
    }

    override fun getDAPChannelInfo(): String {
        return ChannelUtil.getDAPChannelInfo(SDKConfig.context) ?: ""
    }

    /**
     * The coroutine resumes with the callback's data, or with an empty string for null data; the
     * elvis branch resumes at once with an empty string when the safe call yields null, as when no
     * FirebaseService is registered.
     */
    override suspend fun initFirebaseId(): String = suspendCancellableCoroutine { continuation ->
        try {
            val firebaseService = ServiceManager.getInstance().get(FirebaseService::class.java)
            firebaseService?.initFirebaseId(SDKConfig.context, object : CommonResultCallback<String> {
                override fun onCallback(data: String?) {
                    continuation.safeResume(data ?: "")
                }
            }) ?: continuation.safeResume("")
        } catch (e: Exception) {
            LLog.w(TAG, "initFirebaseId: fail", e)
            continuation.safeResume("")
        }
    }

    /**
     * Returns null when there is no context, no registered OaidService, or an Exception; otherwise
     * it returns whatever the service's own suspending initOaid gives.
     */
    override suspend fun initOaId(): String? {
        return try {
            val context: Context = SDKConfig.context ?: return null
            val oaidService = ServiceManager.getInstance().get(OaidService::class.java) ?: return null
            oaidService.initOaid(context)
        } catch (e: Exception) {
            LLog.w(TAG, "initOaId: fail", e)
            null
        }
    }

    // The device app id info comes from the channel info, as getDapInfo reads it
    override suspend fun initDAppIdInfo(context: SDKContext): Map<String, String>? =
        ChannelUtil.getDapInfo(context.application)

    /**
     * The coroutine resumes only from the handler's callback, with null data mapped to an empty
     * string, or with an empty string if getting the handler or starting the query throws.
     */
    override suspend fun initIpV6(): String = suspendCancellableCoroutine { continuation ->
        try {
            HandlerFactory.get(IPv6Handler::class.java).queryIPv6(object : CommonResultCallback<String> {
                override fun onCallback(data: String?) {
                    continuation.safeResume(data ?: "")
                }
            })
        } catch (e: Exception) {
            LLog.w(TAG, "initIpV6: fail", e)
            continuation.safeResume("")
        }
    }

    override fun getFirebaseIdFromSp(): String? {
        return ReportUtil.getFirebaseIdFromSp(SDKConfig.context)
    }

    override fun putFirebaseToken(token: String) {
        ReportUtil.putFirebaseToken(SDKConfig.context, token)
    }

    /**
     * Callback forms of the Firebase and OAID lookups, for callers that do not run in a coroutine;
     * they go through ReportUtil and not the services used by the init methods above.
     */
    override fun getFirebaseId(callback: CommonResultCallback<String>) {
        ReportUtil.getFirebaseId(SDKConfig.context, callback)
    }

    override fun getOaId(callback: CommonResultCallback<String>) {
        ReportUtil.getOaId(SDKConfig.context, callback)
    }

    override fun reportExtraAdId(adId: String) {
        ReportUtil.reportExtraAdId(SDKConfig.context, adId)
    }

    override fun reportExtraAfId(afId: String?) {
        ReportUtil.reportExtraAfId(SDKConfig.context, afId)
    }

    override fun isChannelFiltered(name: String): Boolean {
        return ChannelUtil.isFilter(name)
    }

    /**
     * Nothing is saved while SDKConfig.context is null; a null channel is passed on to ChannelUtil
     * as it is.
     */
    override fun saveChannelInfo(channel: String?) {
        SDKConfig.context?.let {
            ChannelUtil.saveChannelInfo(it, channel)
        }
    }
}
