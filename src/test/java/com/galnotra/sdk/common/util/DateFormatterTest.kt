/*
 * Pins DateFormatter's text against a fixed clock, since formatRelative takes both the timestamp
 * and the "now" it is measured from.
 */
package com.galnotra.sdk.common.util

import com.galnotra.sdk.base.config.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The saved-accounts list's "last login" text: whole minutes, hours and days, truncated. */
@RunWith(RobolectricTestRunner::class)
class DateFormatterTest {

    @Test
    fun relativeTimeBuckets() {
        // Skips init when a context is already set, so the SDK config is set up only once.
        if (SDKConfig.getContext() == null) SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        val now = 1_000_000_000_000L
        val minute = 60_000L
        // Traced: a future time and 59 s both read "Just now"; 119 s is 1 min 59 s, truncated to 1
        // minute; 119 minutes gives 1 hour; 1439 minutes gives 23 hours; 47 hours gives 1 day.
        assertEquals(
            listOf("Just now", "Just now", "1 minutes ago", "59 minutes ago", "1 hours ago", "23 hours ago", "1 days ago"),
            listOf(now + minute, now - 59_000, now - 119_000, now - 59 * minute, now - 119 * minute,
                now - (24 * 60 - 1) * minute, now - 47 * 60 * minute)
                .map { DateFormatter.formatRelative(it, now) })
        assertEquals("30 s", DateFormatter.formatSeconds(30))
    }
}
