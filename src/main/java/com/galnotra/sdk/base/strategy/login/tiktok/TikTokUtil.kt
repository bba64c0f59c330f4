/*
 * Helpers for TikTok login: checking whether either TikTok app package is installed, and starting
 * an authorization request with every failure reported as false.
 */
package com.galnotra.sdk.base.strategy.login.tiktok

import android.app.Activity
import com.galnotra.sdk.common.util.LLog
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest

/**
 * TikTok 登录/分享的工具方法
 */
object TikTokUtil {
    private const val TAG = "TikTokUtil"

    /** 国际版两个包名（musically、trill）任一安装即可 */
    private val TIKTOK_PACKAGES = arrayOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")

    fun isTikTokAppInstalled(activity: Activity?): Boolean {
        val pm = activity?.packageManager ?: return false
        // getPackageInfo throws when the package is absent; runCatching turns that into false, and
        // a null activity also gives false.
        return TIKTOK_PACKAGES.any { pkg ->
            runCatching { pm.getPackageInfo(pkg, 0) }.isSuccess
        }
    }

    /**
     * 发起授权；任何异常都按失败处理
     */
    @JvmStatic
    fun authorize(authApi: AuthApi, activity: Activity, request: AuthRequest): Boolean {
        return try {
            // A finishing activity gets false without calling the SDK.
            if (activity.isFinishing) {
                false
            } else {
                authApi.authorize(request)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "authorize failed", e)
            false
        }
    }
}
