package com.galnotra.sdk.common.util

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The language code the SDK's pages (user centre, cashier, customer service) are asked for, and the cleaning of device values it sends. */
@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {

    @Test
    fun localeToPageLanguage() {
        val tags = listOf("zh-CN", "zh-TW", "zh-HK", "zh-Hans-HK", "zh-Hant-CN", "fr-FR", "fr-CA", "pt-BR", "pt-PT", "in-ID", "en-US")
        assertEquals(
            listOf("zh_CN", "zh_TW", "zh_TW", "zh_CN", "zh_TW", "fr", "fr", "pt_BR", "pt", "id", "en"),
            tags.map { DeviceUtils.getLilithLanguageCode(Locale.forLanguageTag(it)) })
    }

    @Test
    fun deviceValuesLoseTabsAndLineBreaksAndNullBecomesEmpty() {
        assertEquals("Pixel7Pro", DeviceUtils.replaceChar(" Pixel\t7\r\nPro "))
        assertEquals("", DeviceUtils.replaceChar(null))
    }
}
