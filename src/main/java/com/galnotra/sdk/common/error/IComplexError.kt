/*
 * Contract for turning an error code into user text, given a Context.
 */
package com.galnotra.sdk.common.error

import android.content.Context

/**
 * 按错误码给出提示文案；没有对应文案时返回 null 或 ""
 */
interface IComplexError {

    fun getErrorMsg(context: Context, errCode: Int): String?

}
