/*
 * Stand-in for the TikTok Business SDK's standard event names (not served here); the reporters send
 * REGISTRATION and look up the names their report config maps to.
 */
package com.tiktok.appevents.base

enum class EventName {
    LAUNCH_APP,
    INSTALL_APP,
    REGISTRATION,
    LOGIN,
    ACHIEVE_LEVEL,
    CREATE_ROLE,
    COMPLETE_TUTORIAL,
    UNLOCK_ACHIEVEMENT,
}
