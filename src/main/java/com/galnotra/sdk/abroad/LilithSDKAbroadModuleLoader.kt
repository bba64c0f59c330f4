/*
 * Registers a FirebaseService implementation, created by reflection from a fixed class name, with
 * the ServiceManager when the module loads. If that class is missing or cannot be built, only a
 * debug line is logged.
 */
package com.galnotra.sdk.abroad

import com.galnotra.sdk.base.report.FirebaseService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

class LilithSDKAbroadModuleLoader: ModuleLoader {
    override fun load(sdkContext: SDKContext) {
        try {
            val firebaseImpl = Class.forName("com.galnotra.sdk.base.report.firebase.FirebaseServiceImpl").newInstance() as FirebaseService
            ServiceManager.getInstance().put(ServiceProvider(
                FirebaseService::class.java,
                value = firebaseImpl
            ))
        }catch (e: Exception) {
            LLog.d("LilithSDKAbroadModuleLoader", "load")
        }
    }
}
