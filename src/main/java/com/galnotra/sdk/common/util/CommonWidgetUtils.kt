/*
 * Shows SDK errors on the main thread, sending them to the abroad or domestic widget helper
 * according to SDKConfig.isForeign. It also builds the error text users see. Every
 * handleCommonError overload funnels into the four-argument version. getFinalErrorMsg picks a
 * message from, in order, the complex error, the caller's text, the server message table and a
 * connection-error string. It then appends the normalized code with getFinalErrCode and
 * jointMsgAndCode.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.common.error.ServerErrorMsg
import kotlin.jvm.JvmStatic

object CommonWidgetUtils {
    @JvmStatic
    @JvmOverloads
    fun handleCommonError(context: Context?, errCode: Int, errMsg: String? = "") {
        handleCommonError(context, errCode, errMsg, null)
    }

    @JvmStatic
    fun handleCommonError(context: Context?, errCode: Int, complexError: IComplexError?) {
        handleCommonError(context, errCode, null, complexError)
    }

    @JvmStatic
    fun handleCommonError(context: Context?, errCode: Int, errMsg: String?, complexError: IComplexError?) {
        if (context != null) {
            try {
                // Posting lets callers run this from any thread. The handler runs later, so
                // exceptions thrown inside it are not caught by this try.
                Handler(Looper.getMainLooper()).post {
                    if (SDKConfig.isForeign()) {
                        AbroadWidgetUtils.handleCommonError(
                            context,
                            errCode,
                            errMsg,
                            true,
                            complexError
                        )
                    } else {
                        // The domestic path does not receive complexError.
                        DomesticWidgetUtils.handleCommonError(context, errCode, errMsg, true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun getFinalErrCode(errCode: Int): Int {
        // Non-negative codes that are not eight digits get 20000000 added, so 404 becomes
        // 20000404. An eight-digit code such as 12345678 and any negative code are returned
        // unchanged.
        return if (errCode >= 0 && errCode.toString().length != 8) errCode + 20000000
        else errCode
    }

    @JvmStatic
    fun getFinalErrorMsg(context: Context?, errCode: Int, errMessage: String?,
        complexError: IComplexError? = null
    ): String? {
        if (context == null) {
            return ""
        }

        // Caller text is used only when the complex error gives nothing.
        var finalErrMsg: String? = complexError?.getErrorMsg(context, errCode)
        if (finalErrMsg.isNullOrEmpty() && !errMessage.isNullOrEmpty()) {
            finalErrMsg = errMessage
        }
        if (TextUtils.isEmpty(finalErrMsg)) {
            finalErrMsg = ServerErrorMsg.get(errCode)
        }

        var withCode = false
        if (TextUtils.isEmpty(finalErrMsg)) {
            // This string already contains the raw code, so withCode stops a second code from
            // being appended.
            finalErrMsg = context.getString(R.string.lilith_sdk_abroad_err_connection, errCode.toString() + "")
            withCode = true
        }

        if (!withCode) {
            // Example: "Timeout" with code 5 becomes "Timeout(20000005)".
            finalErrMsg = jointMsgAndCode(finalErrMsg, getFinalErrCode(errCode))
        }
        return finalErrMsg
    }

    @JvmStatic
    fun jointMsgAndCode(msg: String?, errCode: Int): String {
        return "$msg($errCode)"
    }
}
