/*
 * Receives the auth page launch outcome, then success with a token, failure or cancellation.
 */
package com.galnotra.sdk.account.interfaces.account

/**
 * 运营商一键登录授权页的回调
 */
interface OneKeyAuthListener {

    fun onLaunchAuthPage(success: Boolean)

    fun onAuthSuccess(token: String)

    fun onAuthFailed()

    fun onAuthCanceled()
}
