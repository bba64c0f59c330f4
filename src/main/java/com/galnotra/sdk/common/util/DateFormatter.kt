/*
 * Turns millisecond timestamps into localized relative-age strings and seconds into a label with a
 * unit. Both read from SDKConfig.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.R

object DateFormatter {

    /**
     * 把 [time] 毫秒时间戳转成相对于 [until] 的描述。
     *  <=0 min → 刚刚
     *  <60 min → x 分钟前
     *  <24 h  → x 小时前
     *  >=24 h → x 天前
     */
    fun formatRelative(time: Long, until: Long = System.currentTimeMillis()): String {
        // SDKConfig.context must already be set, or this throws.
        val context: Context = SDKConfig.context!!
        val divider = until - time
        // Integer division truncates. For example, 90 seconds gives 1 minute and 150 minutes gives
        // 2 hours. Times later than until give non-positive minutes and show as "just now".
        val minutes = divider / 1000 / 60
        val hour = minutes / 60
        val day = hour / 24

        return when {
            minutes <= 0 -> {
                context.getString(R.string.lilith_sdk_auto_login_just_now)
            }

            minutes < 60 -> {
                context.getString(R.string.lilith_sdk_auto_login_min_ago, minutes)
            }

            minutes < 24 * 60 -> {
                context.getString(R.string.lilith_sdk_auto_login_hour_ago, hour)
            }

            else -> {
                context.getString(R.string.lilith_sdk_auto_login_day_ago, day)
            }
        }
    }

    fun formatSeconds(seconds: Int): String {
        // Foreign builds use "s" and others use a Chinese suffix, so 30 becomes "30 s".
        return if (SDKConfig.isForeign()) "$seconds" + " " + "s" else "$seconds" + " " + "秒"
    }
}
