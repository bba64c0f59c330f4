package com.galnotra.sdk.logalihelper

import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo

/**
 * 注册 SLS 日志的凭证接收方（名称 "ali_log"）：刷新成功的凭证交给 AliLogerLocalParmsCenter
 */
class AliLogModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        val service = object : SlsTokenService {
            override fun requestSlsToken(refreshType: RefreshType) {
                // 凭证由 SLS 凭证管理方获取，这里只接收
            }

            override fun refreshSlsToken(info: SLSCallbackInfo, success: Boolean, agree: Boolean) {
                if (success) {
                    AliLogerLocalParmsCenter.getInstance().updateCredentials(info)
                }
            }
        }
        ServiceManager.getInstance().put(
            ServiceProvider(SlsTokenService::class.java, "ali_log", false, null, null, service)
        )
    }
}
