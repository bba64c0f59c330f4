/*
 * Wraps the params for continuing login after activation; toString embeds the params' own
 * toString.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.account.interfaces.bean.IAccountParams

/**
 * 激活成功后，用于继续登录的参数
 */
class ActiveAccountResult(val loginParams: IAccountParams) {
    override fun toString(): String = "ActiveAccountResult(loginParams=$loginParams)"
}
