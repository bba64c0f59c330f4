/*
 * Shows a user-facing prompt for an error code by passing it to CommonWidgetUtils with the SDK
 * context's application.
 */
package com.galnotra.sdk.context

import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.common.util.CommonWidgetUtils

/**
 * 通用错误处理：按错误码（及可选的文案、复合错误）向用户提示
 */
class SDKErrorHandler(private val sdkContext: SDKContext) {

    @JvmOverloads
    fun handleCommonError(errCode: Int, errMsg: String? = null, complexError: IComplexError? = null) {
        CommonWidgetUtils.handleCommonError(sdkContext.application, errCode, errMsg, complexError)
    }
}
