package com.galnotra.sdk.account.ui

import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.core.async.GeneralException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Send-code refusals: the resend countdown and the text the code screen shows. */
@RunWith(RobolectricTestRunner::class)
class SendCodeErrorHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tooFrequentWaitsAMinuteOtherFailuresFiveSeconds() {
        assertEquals(60, SendCodeErrorHelper.getCountDownSeconds(GeneralException(11009, "")))
        assertEquals(5, SendCodeErrorHelper.getCountDownSeconds(GeneralException(11022, "")))
        assertEquals(5, SendCodeErrorHelper.getCountDownSeconds(IOException()))
    }

    @Test
    fun sendCodeCodesHaveTheirOwnTextOthersTheCommonText() {
        assertEquals(
            context.getString(R.string.lilith_sdk_send_captcha_limit),
            SendCodeErrorHelper.getErrorTips(context, GeneralException(11022, "")).toString())
        assertEquals(
            context.getString(R.string.lilith_sdk_input_email_number_error),
            SendCodeErrorHelper.getErrorTips(context, GeneralException(11012, "")).toString())
        assertEquals(
            context.getString(R.string.lilith_sdk_verify_code_fail),
            SendCodeErrorHelper.getErrorTips(context, GeneralException(11010, "")).toString())
    }
}
