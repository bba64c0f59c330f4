/*
 * Drives ParkwayLocalConfigManager with the application's real assets. getLocalConfig returns a
 * result whose tag names where it came from and whose timestamp comes from the cache entry.
 * putRawCache stores a ConfigPair of parkway and report JSON, which is read back on the next
 * getLocalConfig call.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Where SDK init takes the parkway config from without network: cached copy first, a broken one falls back to the shipped asset. */
@RunWith(RobolectricTestRunner::class)
class ParkwayLocalConfigManagerTest {

    @Test
    fun cacheBeforeAssetAndABrokenCacheFallsBack() {
        val app = RuntimeEnvironment.getApplication()
        SDKConfig.init(app, false)
        val manager = ParkwayLocalConfigManager()
        // An env id with a bundled 10001.json loads from assets, and an id without one gives null.
        assertEquals("raw asset", manager.getLocalConfig("10001")?.tag)
        assertNull(manager.getLocalConfig("99999"))

        val parkway = app.assets.open("10001.json").bufferedReader().use { it.readText() }
        val report = app.assets.open("10001_report.json").bufferedReader().use { it.readText() }
        // The cache is filled with the asset texts themselves, so reading it succeeds and only the
        // tag and the timestamp show where the result came from.
        manager.putRawCache("10001", ConfigPair(parkway, report, 42L, "network"))
        val cached = manager.getLocalConfig("10001")
        assertEquals("raw cache", cached?.tag)
        assertEquals(42L, cached?.timestamp)

        // A truncated parkway JSON is not used, so the read falls back to the asset instead of the
        // cache.
        manager.putRawCache("10001", ConfigPair("{\"app_info\":", report, 43L, "network"))
        assertEquals("raw asset", manager.getLocalConfig("10001")?.tag)
    }
}
