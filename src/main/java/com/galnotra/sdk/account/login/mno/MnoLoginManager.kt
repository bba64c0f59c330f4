/*
 * Runs one-key login authorization through a service looked up from ServiceManager on each call.
 * preAuth checks availability, opens the auth page, and maps each listener outcome onto the
 * callback. The token becomes AuthorizationParams, and failures become numbered errors. The page
 * is closed before success, failure or cancellation is reported.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback

/**
 * 运营商一键登录：通过一键登录服务（由一键登录模块注册）打开授权页，授权 token 作为登录参数
 */
class MnoLoginManager private constructor() {

    companion object {
        private const val TAG = "MnoLoginManager"

        /**
         * Created eagerly with the companion; both accessors return this one instance.
         */
        private val sInstance = MnoLoginManager()

        /**
         * Java sees this getter as instance() on the companion; getInstance below is static on the
         * class.
         */
        @get:JvmName("instance")
        val instance: MnoLoginManager
            get() = sInstance

        @JvmStatic
        fun getInstance(): MnoLoginManager = sInstance
    }

    /**
     * 未接入一键登录模块时为 null
     */
    fun getAuthService(): OneKeyLoginAuthService? =
        ServiceManager.getInstance().get(OneKeyLoginAuthService::class.java)

    /**
     * 打开授权页取得 token；服务不可用、授权失败或取消时回调错误
     */
    fun preAuth(activity: Activity, callback: ResultCallback<AuthorizationParams, Unit>) {
        val service = getAuthService()
        // A missing or unavailable service fails with 10020018, and no page is opened.
        if (service == null || !service.isAvailable) {
            LLog.w(TAG, "preAuth: one key login unavailable, service = $service")
            callback.onComplete(CallResult.Error(10020018, "one key login unavailable", Unit))
            return
        }
        service.launchAuthPage(object : OneKeyAuthListener {
            override fun onLaunchAuthPage(success: Boolean) {
                // A successful launch reports nothing; the later auth callbacks deliver the
                // result.
                if (!success) {
                    callback.onComplete(CallResult.Error(10020019, "launch auth page fail", Unit))
                }
            }

            override fun onAuthSuccess(token: String) {
                service.close()
                // The token goes under "pass" with login_mode "2"; the second constructor argument
                // is null.
                val info = mapOf("pass" to token, "login_mode" to "2")
                callback.onComplete(CallResult.Success(AuthorizationParamsImpl(info, null)))
            }

            override fun onAuthFailed() {
                service.close()
                callback.onComplete(CallResult.Error(10020020, "one key auth fail", Unit))
            }

            override fun onAuthCanceled() {
                service.close()
                callback.onComplete(CallResult.Error(-6, "one key auth cancelled", Unit))
            }
        })
    }
}
