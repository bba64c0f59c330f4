/*
 * Returns a status for a verification-code request, reusing any entry SendCodeCache holds for the
 * same keys before calling the service. Both overloads follow the same path: look up the cache,
 * send, compute a deadline one minute ahead, store the result with that deadline, and return it.
 */
package com.galnotra.sdk.account.ui

import android.os.SystemClock
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.sendCode
import com.galnotra.sdk.account.sendCodeByUid
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

suspend fun ISendCode.sendCodeWithCache(
    account: String,
    type: SendCodeType,
    scene: SendCodeScene
): SendCodeStatus {
    SendCodeCache.get(account = account, type = type, scene = scene)?.let {
        return it
    }
    val result: SendCodeResult = sendCode(account, type, scene)
    // The deadline uses elapsedRealtime, which keeps counting when the wall clock is changed; a
    // request sent at 5,000 ms gets a deadline of 65,000 ms.
    val disableSendCodeUtilTime = SystemClock.elapsedRealtime() + 60 * 1000
    // The cache is only written after the send returns, so a thrown failure leaves nothing cached
    // and the next call sends again.
    SendCodeCache.set(
        account = account,
        type = type,
        scene = scene,
        disableSendCodeUtilTime = disableSendCodeUtilTime,
        result = result
    )
    return SendCodeStatus(disableSendCodeUtilTime, result)
}

suspend fun ISendCode.sendCodeWithCache(
    appId: String,
    appUid: String,
    type: SendCodeType,
    scene: SendCodeScene
): SendCodeStatus {
    // This overload keys the cache on appId and appUid instead of an account string.
    SendCodeCache.get(appId = appId, appUid = appUid, type = type, scene = scene)?.let {
        return it
    }
    val result: SendCodeResult = sendCodeByUid(appId, appUid, type, scene)
    val disableSendCodeUtilTime = SystemClock.elapsedRealtime() + 60 * 1000
    SendCodeCache.set(
        appId = appId,
        appUid = appUid,
        type = type,
        scene = scene,
        disableSendCodeUtilTime = disableSendCodeUtilTime,
        result = result
    )
    return SendCodeStatus(disableSendCodeUtilTime, result)
}
