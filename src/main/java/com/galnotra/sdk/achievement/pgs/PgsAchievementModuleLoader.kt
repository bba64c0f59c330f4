/*
 * Registers a PgsAchievementServiceImpl in ServiceManager as the AchievementService named
 * "pgs_achievements". Config and activity are passed as lambdas, so each call reads the current
 * achievementConfig (an empty map when it is null) and the current top activity, not the values at
 * load time.
 */
package com.galnotra.sdk.achievement.pgs

import com.galnotra.sdk.achievement.internal.AchievementService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKUIState

class PgsAchievementModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        ServiceManager.instance.put(
            ServiceProvider(
                type = AchievementService::class.java,
                name = "pgs_achievements",
                value = PgsAchievementServiceImpl(
                    scope = context.lifecycle.lifecycleScope,
                    rawConfigProvider = { SDKConfig.configParams.achievementConfig ?: emptyMap() },
                    activityProvider = { SDKUIState.instance.topActivity }
                )
            )
        )
    }
}
