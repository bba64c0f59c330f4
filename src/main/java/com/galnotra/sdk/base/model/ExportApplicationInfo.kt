/*
 * Collects app, device and user identifiers as strings for export, each read live at call time.
 * Config values come from SDKConfig.getConfigParams(), device values from DeviceUtils and the
 * version name from AppUtils, in both cases with the current SDK context. User values come from
 * UserManager's current user. Nothing is cached, so every getter reflects the state of the moment
 * it is called. Getters whose source can be null return an empty string. toString calls every
 * getter once to build its output.
 */
package com.galnotra.sdk.base.model

import android.content.Context
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils

/**
 * 导出应用信息
 */
object ExportApplicationInfo {

    /**
     * Read again on each use and possibly null; getAndroidId, getGoogleAid and getAppVersion pass
     * it through as it is.
     */
    private val context: Context?
        get() = SDKConfig.getContext()

    /**
     * Fetched from SDKConfig on every access, so changes to config are seen right away.
     */
    private val configParams: ConfigParmsInfo
        get() = SDKConfig.getConfigParams()

    /**
     * 获取游戏ID
     * @return 游戏ID
     */
    fun getGameID(): String {
        return configParams.gameId
    }

    /**
     * 获取应用ID
     * @return 应用ID
     */
    fun getAppID(): String {
        return configParams.appId
    }

    /**
     * 获取GM Open ID
     * @return GM Open ID
     */
    fun getGmOpenId(): String {
        // The user comes from currentUser?.userInfo here, while getLilithId and getSdkServerRegion
        // use queryCurrentUserInfo().
        val userInfo = UserManager.getInstance().currentUser?.userInfo
        return userInfo?.getGmOpenId() ?: ""
    }

    /**
     * 获取包名
     * @return 包名
     */
    fun getPackageName(): String {
        return configParams.packName
    }

    /**
     * 获取渠道ID
     * @return 渠道ID
     */
    fun getChannel(): String {
        return configParams.channelId
    }

    /**
     * 获取Android ID
     * @return Android ID
     */
    fun getAndroidId(): String {
        return DeviceUtils.getAndroidId(context)
    }

    /**
     * 获取Google Advertising ID
     * @return Google Advertising ID
     */
    fun getGoogleAid(): String {
        // The advertising id comes from DeviceUtils.getGoogleAdIdFromCache.
        return DeviceUtils.getGoogleAdIdFromCache(context)
    }

    /**
     * 获取操作系统
     * @return 操作系统
     */
    fun getOs(): String {
        return when {
            // Only DeviceUtils.isHarmonyOS() decides the result; every other device reports
            // "android".
            DeviceUtils.isHarmonyOS() -> {
                "harmony"
            }

            else -> {
                "android"
            }
        }
    }

    /**
     * 获取操作系统版本
     * @return 操作系统版本
     */
    fun getOsVersion(): String {
        return DeviceUtils.getOSVersion()
    }

    /**
     * 获取应用版本
     * @return 应用版本
     */
    fun getAppVersion(): String {
        // A null version name becomes an empty string.
        return AppUtils.getVersionName(context) ?: ""
    }

    /**
     * 获取设备型号
     * @return 设备型号
     */
    fun getDeviceModel(): String {
        return DeviceUtils.getDeviceModel()
    }

    /**
     * 获取语言
     * @return 语言
     */
    fun getLanguage(): String {
        return context?.let {
            // This takes the application context's configuration.locale, the primary locale, and
            // converts it with getLilithLanguageCode; a null context gives an empty string.
            DeviceUtils.getLilithLanguageCode(it.applicationContext.resources.configuration.locale)
        } ?: ""
    }

    /**
     * 获取Lilith ID
     * @return Lilith ID
     */
    fun getLilithId(): String {
        val userInfo = UserManager.getInstance().queryCurrentUserInfo()
        return userInfo?.getLilithId() ?: ""
    }

    /**
     * 获取SDK服务器区域
     * @return SDK服务器区域
     */
    fun getSdkServerRegion(): String {
        val accountInfo = UserManager.getInstance().queryCurrentUserInfo()
        return accountInfo?.getSdkServerRegion() ?: ""
    }

    /**
     * Each getter runs again here, so the output includes device identifiers such as the Android
     * ID and advertising id, and it repeats every lookup.
     */
    override fun toString(): String {
        return "ExportApplicationInfo(" +
                "gameID='${getGameID()}', " +
                "appID='${getAppID()}', " +
                "gmOpenId='${getGmOpenId()}', " +
                "packageName='${getPackageName()}', " +
                "channel='${getChannel()}', " +
                "androidId='${getAndroidId()}', " +
                "googleAid='${getGoogleAid()}', " +
                "os='${getOs()}', " +
                "osVersion='${getOsVersion()}', " +
                "appVersion='${getAppVersion()}', " +
                "deviceModel='${getDeviceModel()}', " +
                "language='${getLanguage()}', " +
                "lilithId='${getLilithId()}', " +
                "sdkServerRegion='${getSdkServerRegion()}'" +
                ")"
    }
}
