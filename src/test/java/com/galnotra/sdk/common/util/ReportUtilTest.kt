/*
 * Drives ReportUtil with an in-memory ConfigParmsInfo. getRealName returns a pair of the
 * reporter's event name and token, looked up in the map for the given reporter type.
 * createParameterMapFromArray packs event values into numbered keys. The extra id flag is stored
 * per device and read back.
 */
package com.galnotra.sdk.common.util

import android.provider.Settings
import com.galnotra.sdk.base.model.ConfigParmsInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How a game event becomes each reporter's event: the configured names and Adjust tokens, the event values. */
@RunWith(RobolectricTestRunner::class)
class ReportUtilTest {

    /**
     * Joins the pair as name/token so one string shows both; an empty token leaves a trailing
     * slash.
     */
    private fun realName(config: ConfigParmsInfo?, event: String, type: String) =
        ReportUtil.getRealName(config, event, type).let { "${it.first}/${it.second}" }

    @Test
    fun configuredNamesTokensAndFallbacks() {
        val config = ConfigParmsInfo().apply {
            fireBaseReportJsonInfoMap = mapOf("sdklogin" to "login", "purchase" to "in_app_purchase")
            adjustReportJsonInfoMap = mapOf(
                "sdklogin" to mapOf("alias" to "login", "token" to "t1"),
                "PURCHASE" to mapOf("alias" to "buy", "token" to "t2"))
        }
        assertEquals("login/", realName(config, "sdklogin", "firebase"))
        // The firebase lookup finds the key purchase from the event Purchase.
        assertEquals("in_app_purchase/", realName(config, "Purchase", "firebase"))
        // An event with no configured name keeps its own name and gets no token.
        assertEquals("level_up/", realName(config, "level_up", "firebase"))
        assertEquals("login/t1", realName(config, "sdklogin", "adjust"))
        // For adjust, purchase finds the key PURCHASE with its alias and token.
        assertEquals("buy/t2", realName(config, "purchase", "adjust"))
        // SDKLOGIN does not find the key sdklogin, so this lookup is not simply case-insensitive;
        // an adjust miss gives an empty name and token rather than the event name.
        assertEquals("/", realName(config, "SDKLOGIN", "adjust"))
        // A null config, and a type with no map, pass the event name through unchanged.
        assertEquals("level_up/", realName(null, "level_up", "appsflyer"))
        assertEquals("level_up/", realName(config, "level_up", "sls"))
    }

    @Test
    fun eventValuesSkipEmptiesAndStopAtFive() {
        // Values go to event_value1 to event_value5 by array position; empty strings are skipped
        // without renumbering, and the sixth element is dropped.
        assertEquals(
            mapOf("event_value1" to "a", "event_value3" to "c", "event_value5" to "e"),
            ReportUtil.createParameterMapFromArray(arrayOf("a", "", "c", "", "e", "f")))
        assertEquals(emptyMap<String, String>(), ReportUtil.createParameterMapFromArray(null))
    }

    @Test
    fun extraIdIsReportedOncePerDevice() {
        val context = RuntimeEnvironment.getApplication()
        // Gives the emulated device an ANDROID_ID in secure settings before the check.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals(true, ReportUtil.isExtraIdReportNeeded(context))
        // Writing the record flips the check to false, so the extra id is reported once per
        // device.
        ReportUtil.writeExtraIdReportedRecord(context)
        assertEquals(false, ReportUtil.isExtraIdReportNeeded(context))
    }
}
