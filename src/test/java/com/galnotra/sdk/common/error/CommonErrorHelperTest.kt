package com.galnotra.sdk.common.error

import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The server-code to text mapping every account screen falls back on. */
@RunWith(RobolectricTestRunner::class)
class CommonErrorHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun serverCodesMapToTextAndUnknownCodesToTheFallback() {
        val internal = context.getString(R.string.lilith_sdk_server_internal_error_new)
        assertEquals("$internal(910)", CommonErrorHelper.getErrorTips(context, GeneralException(910, "")).toString())
        // 911 lies outside 901 until 911 and is no listed code: the connection text with the code
        assertEquals(
            context.getString(R.string.lilith_sdk_abroad_err_connection, "911"),
            CommonErrorHelper.getErrorTips(context, GeneralException(911, "")).toString())
        assertEquals(
            context.getString(R.string.lilith_sdk_abroad_err_network),
            CommonErrorHelper.getErrorTips(context, -2, null).toString())
        // a given fallback text wins over the connection text, but not over a known code
        assertEquals(
            context.getString(R.string.lilith_sdk_verify_code_fail),
            CommonErrorHelper.getErrorTips(context, 99999, null, R.string.lilith_sdk_verify_code_fail).toString())
        assertEquals(
            context.getString(R.string.lilith_sdk_server_user_not_found),
            CommonErrorHelper.getErrorTips(context, 11013, null, R.string.lilith_sdk_verify_code_fail).toString())
    }

    @Test
    fun silentCodesAndCancellationGiveEmptyTextOtherThrowablesCodeMinusOne() {
        assertEquals("", CommonErrorHelper.getErrorTips(context, GeneralException(11404, "")).toString())
        assertEquals("", CommonErrorHelper.getErrorTips(context, CancellationException()).toString())
        assertEquals(
            context.getString(R.string.lilith_sdk_abroad_err_connection, "-1"),
            CommonErrorHelper.getErrorTips(context, IllegalStateException()).toString())
    }
}
