/*
 * Registers the biz_sls token service under its own name. It also adds a lifecycle interceptor so
 * that a token is requested when the SDK reaches Configured and again when it reaches
 * AgreementConfirmed.
 */
package com.galnotra.sdk.sls

import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * 注册业务 SLS 凭证服务（"biz_sls"）：拿到配置（SDK host）后请求一次凭证，用户同意协议后再请求一次
 */
class SlsModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        val service = SlsTokenServiceImpl(context)
        // The service is registered with its NAME so that SlsTokenServiceImpl can skip itself when
        // forwarding tokens to the other SlsTokenService providers.
        ServiceManager.getInstance().put(
            ServiceProvider(SlsTokenService::class.java, SlsTokenServiceImpl.NAME, false, null, null, service)
        )
        context.lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor {
            override val observeStates =
                arrayOf(SDKLifecycle.State.Configured, SDKLifecycle.State.AgreementConfirmed)

            // Both observed states send ACTIVE_REFRESH, and the state change data is not examined.
            override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
                service.requestSlsToken(RefreshType.ACTIVE_REFRESH)
            }
        })
    }
}
