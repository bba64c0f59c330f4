/*
 * Builds a newline-separated text block of diagnostic fields for support use. The fields cover SDK
 * version, account, environment, network, install and log ids, ad identifiers, role, device and
 * channel, and each is read from the SDK's singletons and utility classes.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context

import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil

class DiagnosticInfoProviderImpl : DiagnosticInfoProvider {

    /**
     * Returns an empty string for a null context. Each field becomes one "key:value" line. The
     * account line joins appId and appUid with a dash, so with no current user it reads like
     * "<appId>-null".
     */
    override fun getSDKInfo(context: Context?): String {
        if (context == null) {
            return ""
        }
        val sb = StringBuilder()
        // The first lookups run before anything is appended, so if one of them throws (for example
        // roleInfo) the result is empty. A throw inside the append chain instead returns the lines
        // appended before it.
        try {
            val sdkVersionName = AppUtils.getSDKVersionName(context)
            val appId = SDKConfig.getConfigParams().appId
            val user: User? = UserManager.getInstance().currentUser
            val appUid: Long? = user?.appUid
            val roleInfo = UserManager.getInstance().roleInfo
            val serverId = roleInfo.serverId
            val roleId = roleInfo.roleId
            sb.append("sdk_version:").append(sdkVersionName).append("\n")
                    .append("account:").append(appId).append("-").append(appUid).append("\n")
                    .append("env_id:").append(SDKConfig.getEnvId()).append("\n")
                    .append("network_type:").append(DeviceUtils.getNetworkType(context)).append("\n")
                    .append("install_id:").append(AppUtils.getInstallId()).append("\n")
                    .append("log_session_id:").append(DeviceUtils.getAliLogSessionId()).append("\n")
                    .append("adid:").append(ReportUtil.ad_id).append("\n")
                    .append("afid:").append(ReportUtil.af_id).append("\n")
                    .append("server_id:").append(serverId).append("\n")
                    .append("role_id:").append(roleId).append("\n")
                    .append("device_model:").append(DeviceUtils.getDeviceModel()).append("\n")
                    .append("android_id:").append(DeviceUtils.getAndroidId(context)).append("\n")
                    .append("google_aid:").append(DeviceUtils.getGoogleAdId(context)).append("\n")
                    .append("os_version:").append(DeviceUtils.getOSVersion()).append("\n")
                    .append("oaid:").append(ReportUtil.getOaIdFromSp(SDKConfig.getContext())).append("\n")
                    .append("channel:").append(LilithSDK.getInstance().runtimeChannelName).append("\n")
        } catch (e: Exception) {
            // The failure is only logged as a warning; callers still receive the partial or empty
            // text and cannot tell it apart from a full result.
            LLog.w(TAG, "getSDKInfo error", e)
        }

        return sb.toString()
    }

    companion object {
        private const val TAG = "Diagnostic"
    }
}
