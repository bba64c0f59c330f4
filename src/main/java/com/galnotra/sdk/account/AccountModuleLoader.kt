package com.galnotra.sdk.account

import com.galnotra.sdk.account.interceptor.PluginRegisterInterceptor
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.context.SDKContext

/**
 * 账号模块：登录插件注册（配置完成时），以及所有请求结果中 token 失效的处理
 */
class AccountModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        context.lifecycle.addLifecycleInterceptor(PluginRegisterInterceptor())
        BaseProtoHandler.addProtoResultListener(ValidateAppTokenFailListener())
    }
}
