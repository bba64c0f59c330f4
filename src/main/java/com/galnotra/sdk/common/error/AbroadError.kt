/*
 * Only the network codes -2 and 30990001 have text here; the class is open, so a subclass can
 * override getErrorMsg to cover more codes.
 */
package com.galnotra.sdk.common.error

import android.content.Context

import com.galnotra.sdk.R

/**
 * 海外通用错误提示；没有对应文案的错误码返回 ""，由调用方再取服务端文案或通用文案
 */
open class AbroadError : IComplexError {

    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when (errCode) {
            -2, 30990001 -> {
                context.getString(R.string.lilith_sdk_abroad_err_network)    //网络异常，请检查手机网络
            }
            else -> ""
        }
    }
}
