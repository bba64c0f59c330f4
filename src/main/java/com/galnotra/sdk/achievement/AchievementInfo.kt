package com.galnotra.sdk.achievement

/**
 * Achievement info.
 */
data class AchievementInfo(
    val id: String,
    val name: String,
    val description: String,
    val state: AchievementState,
    val currentSteps: Int,
    val totalSteps: Int,
    val percentComplete: Double,
    val lastReportDate: Long
)
