/*
 * Stand-in for the TikTok Business SDK's standard event names (not served here): the one the reporters
 * send by name (the reporters also look up configured names with valueOf).
 */
package com.tiktok.appevents.base

enum class EventName {
    REGISTRATION,
}
