/*
 * Starts a mini program through a proxy class loaded by reflection, first checking that
 * com.tencent.mm is installed and reporting -500 to the callback if it is not. The proxy is
 * created once, on first use. If it cannot be loaded or cast, it stays null and start requests are
 * dropped without any callback.
 */
package com.galnotra.sdk.gamekit.miniprogram

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramBaseProxy
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog

object MiniProgramManager {

    private const val TAG = "MiniProgramManager"

    // 小程序唤醒未安装
    private const val WECHAT_UN_INSTALL = -500

    /**
     * The lazy value keeps a null result, so a failed load is never retried.
     */
    private val miniProxy by lazy {
        miniProInstance()
    }

    fun startMiniProgram(req: MiniProReq, callback: MiniProgramCallback) {
        if (!AppUtils.isPackageInstalled(
                SDKConfig.getContext(),
                "com.tencent.mm"
            )
        ) {
            callback.onResult(WECHAT_UN_INSTALL, "")
            return
        }
        miniProxy?.startMiniProgram(req, callback)
    }

    private fun miniProInstance(): MiniProgramBaseProxy? {
        return try {
            // newInstance needs a public no-argument constructor. A failed cast is also caught
            // below.
            val miniProxyClass = Class.forName("com.galnotra.sdk.base.strategy.login.wechat.WXMiniProgramProxy")
            val newInstance = miniProxyClass.newInstance()
            newInstance as MiniProgramBaseProxy
        } catch (e: Exception) {
            LLog.w(TAG, "wx mini program proxy is NULL, $e")
            null
        }
    }
}
