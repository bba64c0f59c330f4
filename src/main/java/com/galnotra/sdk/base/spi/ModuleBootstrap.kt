/*
 * Loads SDK modules once per process. Each file name under the lilith_sdk_modules asset folder is
 * used as a class name, built with its no-arg constructor, cast to ModuleLoader and loaded with
 * the SDKContext.
 */
package com.galnotra.sdk.base.spi

import android.util.Log
import com.galnotra.sdk.context.SDKContext

internal object ModuleBootstrap {
    private const val TAG = "ModuleBootstrap"
    private const val MODULE_ASSETS_DIR = "lilith_sdk_modules"
    private const val TRACE = false
    private inline fun <T> withTrace(name: String, block: () -> T): T {
        return block()
    }

    // 是否已完成模块加载
    @Volatile
    private var isBootstrapped = false

    fun bootstrap(sdkContext: SDKContext) {
        // The volatile flag lets later calls skip the lock, and the second check stops a waiting
        // thread from loading again.
        if (isBootstrapped) return

        synchronized(this) {
            if (isBootstrapped) return

            withTrace("ModuleBootstrap.bootstrap") {
                val app = sdkContext.requireApplication()
                // A failed or null listing becomes an empty list, so startup continues with no
                // modules.
                val moduleList = runCatching {
                    app.assets.list( MODULE_ASSETS_DIR )
                }.getOrNull().orEmpty()

                moduleList.forEach { moduleName ->
                    withTrace("load-$moduleName") {
                        runCatching {
                            val moduleLoader = Class.forName( moduleName).newInstance() as ModuleLoader
                            moduleLoader.load(sdkContext)
                        }.onFailure { e ->
                            Log.w(TAG, "load module $moduleName failed", e)
                        }
                    }
                }
                // Set even if some modules failed, so they are never retried.
                isBootstrapped = true
            }
        }
    }

}
