/*
 * Static facade for the game. Each call looks up the achievement service by name, then either
 * forwards the caller's arguments and callback to it or, when none is registered, logs a warning
 * and calls back failure synchronously on the calling thread.
 */
package com.galnotra.sdk.achievement

import com.galnotra.sdk.achievement.internal.AchievementService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog

/**
 * 游戏调用的成就入口，转给已注册的成就服务（Play Games："pgs_achievements"）。
 * 没有成就服务时立即以 [ERR_NO_SERVICE] 失败。
 */
object LLHAchievement {

    private const val TAG = "LLHAchievement"
    private const val SERVICE_NAME = "pgs_achievements"
    private const val ERR_NO_SERVICE = 10080102

    /**
     * Looked up on every call rather than cached, so a service registered later is still found.
     */
    private fun service(): AchievementService? =
        ServiceManager.getInstance().get(AchievementService::class.java, SERVICE_NAME)

    @JvmStatic
    fun setAchievementSteps(achievementId: String, steps: Int, callback: AchievementSubmitCallback) {
        val service = service() ?: run {
            LLog.w(TAG, "setAchievementSteps: no achievement service")
            callback.onResult(false, ERR_NO_SERVICE, "achievement service not found")
            return
        }
        // The achievement ID is passed unchanged as the service's unifiedId.
        service.setAchievementSteps(achievementId, steps, callback)
    }

    @JvmStatic
    fun loadAchievements(callback: AchievementLoadCallback) {
        val service = service() ?: run {
            LLog.w(TAG, "loadAchievements: no achievement service")
            callback.onResult(false, ERR_NO_SERVICE, "achievement service not found", null)
            return
        }
        service.loadAchievements(callback)
    }

    @JvmStatic
    fun showAchievementsUI(callback: AchievementUICallback) {
        val service = service() ?: run {
            LLog.w(TAG, "showAchievementsUI: no achievement service")
            callback.onResult(false, ERR_NO_SERVICE, "achievement service not found")
            return
        }
        service.showAchievementsUI(callback)
    }
}
