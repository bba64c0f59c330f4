package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.core.async.GeneralException
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What an email login sends: refusals before the request, password mode over code mode. */
@RunWith(RobolectricTestRunner::class)
class EmailAuthParamsConverterTest {

    private fun params(account: String?, code: String?, password: String?) = EmailLoginParams().also {
        it.account = account
        it.code = code
        it.password = password
        it.sessionId = 9
    }

    private fun refusal(p: EmailLoginParams): Int {
        try {
            EmailAuthParamsConverter.convert(p, AuthContext(null))
        } catch (e: GeneralException) {
            return e.errCode
        }
        fail("accepted $p")
        return 0
    }

    @Test
    fun badEmailOrNoSecretIsRefused() {
        assertEquals(40000006, refusal(params("player.example.com", "123456", null)))
        assertEquals(40000006, refusal(params("  ", "123456", null)))
        assertEquals(40000011, refusal(params("p@example.com", "", null)))
        assertEquals(40000011, refusal(params("p@example.com", " ", " ")))
    }

    @Test
    fun passwordWinsOverCodeAndIsSentHashed() {
        val byPassword = EmailAuthParamsConverter.convert(params(" p@example.com ", "123456", "secret1"), AuthContext(null))
        assertEquals(
            mapOf("player_id" to "p@example.com", "account" to "p@example.com", "pass" to "8beeccbbe6b4af426e888297cc10c656",
                "session_id" to "9", "login_mode" to "4"),
            byPassword)
        val byCode = EmailAuthParamsConverter.convert(params("p@example.com", " 123456 ", null).also { it.isSubscribe = true },
            AuthContext(null))
        assertEquals(
            mapOf("player_id" to "p@example.com", "account" to "p@example.com", "pass" to "123456",
                "session_id" to "9", "is_subscribe" to "1", "login_mode" to "1"),
            byCode)
    }
}
