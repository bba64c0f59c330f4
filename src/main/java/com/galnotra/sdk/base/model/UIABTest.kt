package com.galnotra.sdk.base.model

/**
 * The UI variant an A/B test assigned to this player.
 */
enum class UIABTest {
    PLAN_A,
    PLAN_B
}
