package com.galnotra.sdk.base.manager

import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setSuccess

/**
 * Funnel steps of the picture captcha: page shown, captcha passed; reason says what asked for it.
 */
object CaptchaFunnel {
    private const val MODULE = "captcha_funnel"

    fun showCaptchaPage(reason: String) {
        FunnelTrace.newCrossMarketAction(MODULE, "show_captcha_page")
            .putAttribute("reason", reason)
            .report()
    }

    fun captchaResultSuccess(reason: String) {
        FunnelTrace.newCrossMarketAction(MODULE, "captcha_result")
            .putAttribute("reason", reason)
            .setSuccess()
            .report()
    }
}
