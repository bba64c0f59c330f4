/*
 * Fetches the ComplianceService from the shared ServiceManager through require on every call.
 */
package com.galnotra.sdk.compliance

import com.galnotra.sdk.base.spi.ServiceManager

/**
 * 通过 [ServiceManager] 获取 [ComplianceService]，未注册时使用默认实现
 */
object ComplianceServiceFactory {

    @JvmStatic
    fun getInstance(): ComplianceService {
        return ServiceManager.getInstance().require(ComplianceService::class.java)
    }
}
