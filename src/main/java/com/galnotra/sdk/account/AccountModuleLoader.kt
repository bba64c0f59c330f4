package com.galnotra.sdk.account

import com.galnotra.sdk.account.interceptor.PluginRegisterInterceptor
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.context.SDKContext

/**
 * 账号模块：登录插件注册（配置完成时），所有请求结果中 token 失效的处理，以及登录后的 VIP 红点轮询
 */
class AccountModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        context.lifecycle.addLifecycleInterceptor(PluginRegisterInterceptor())
        BaseProtoHandler.addProtoResultListener(ValidateAppTokenFailListener())
        // VIP red point: polled after each login or bind.
        LilithVip.init()
    }
}
