/*
 * Enum ordinals run 0 to 2 in declaration order.
 */
package com.galnotra.sdk.achievement

/**
 * 成就状态：隐藏、已显示、已解锁
 */
enum class AchievementState {
    HIDDEN,
    REVEALED,
    UNLOCKED,
}
