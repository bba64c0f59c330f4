package com.galnotra.sdk.base.adapi

import com.galnotra.sdk.base.spi.WithDefault
import com.galnotra.sdk.report.ParkAdSDKCallbackImpl

/**
 * What the ad kit hands back to the SDK: report logs, debug toasts, launch Uri changes.
 */
@WithDefault(ParkAdSDKCallbackImpl::class)
interface AdSDKCallback {
    fun thirdSLSReport(
        reportType: String,
        eventName: String,
        logParameters: Map<String, String>,
        dapSource: Int,
        success: Boolean,
        extraCommonParams: Map<String, String>?
    )

    fun showDebugToast(message: String)

    fun onLaunchUriUpdated(uri: String?, attributes: Map<String, String>?, errorMessage: String?, source: Int)
}
