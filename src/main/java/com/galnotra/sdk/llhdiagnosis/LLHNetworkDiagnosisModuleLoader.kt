/*
 * On load, registers a new DiagnosisSlsTokenServiceImpl with the SDK's ServiceManager as a
 * SlsTokenService under the name "diagnosis". The remaining ServiceProvider arguments are false
 * and two nulls.
 */
package com.galnotra.sdk.llhdiagnosis

import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext

class LLHNetworkDiagnosisModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {

        val sp = ServiceProvider(SlsTokenService::class.java, "diagnosis",
                false, null,null,DiagnosisSlsTokenServiceImpl())
        ServiceManager.getInstance().put(sp)
    }
}
