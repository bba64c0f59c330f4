/*
 * Contract a store-specific achievement backend implements: set absolute or incremental steps,
 * load the list and show the UI, each reporting through its own callback type.
 */
package com.galnotra.sdk.achievement.internal

import com.galnotra.sdk.achievement.AchievementLoadCallback
import com.galnotra.sdk.achievement.AchievementSubmitCallback
import com.galnotra.sdk.achievement.AchievementUICallback

/**
 * 成就服务（按商店实现，例如 "pgs_achievements"）。unifiedId 为后台配置的统一成就 ID。
 */
interface AchievementService {

    fun setAchievementSteps(unifiedId: String, steps: Int, callback: AchievementSubmitCallback)

    fun setAchievementIncrementSteps(unifiedId: String, steps: Int, callback: AchievementSubmitCallback)

    fun loadAchievements(callback: AchievementLoadCallback)

    fun showAchievementsUI(callback: AchievementUICallback)
}
