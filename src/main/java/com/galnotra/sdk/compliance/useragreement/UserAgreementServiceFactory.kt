/*
 * Looks up the UserAgreementService through ServiceManager.require on every call; the factory
 * itself keeps no instance.
 */
package com.galnotra.sdk.compliance.useragreement

import com.galnotra.sdk.base.spi.ServiceManager

/**
 * 通过 [ServiceManager] 获取 [UserAgreementService]，未注册时使用默认实现
 */
object UserAgreementServiceFactory {

    @JvmStatic
    fun getInstance(): UserAgreementService {
        return ServiceManager.getInstance().require(UserAgreementService::class.java)
    }
}
