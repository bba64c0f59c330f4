package com.galnotra.sdk.base.spi

import com.galnotra.sdk.context.SDKContext

/**
 * 模块加载器，类名写在 assets/lilith_sdk_modules/ 下（文件名即类名），由 [ModuleBootstrap] 通过无参构造函数创建
 */
interface ModuleLoader {

    fun load(context: SDKContext)

}
