/*
 * In-memory cooldown records for sent codes. Entries are keyed either by account or by appId and
 * appUid, plus type and scene. An "account" or "uid" prefix keeps the two kinds of key apart.
 * Expired entries are removed only when read, and both reads and writes are synchronized on the
 * object.
 */
package com.galnotra.sdk.account.ui

import android.os.SystemClock
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/**
 * 已发送的验证码：到 [disableSendCodeUtilTime]（elapsedRealtime）之前不能再次发送
 */
data class SendCodeStatus(
    val disableSendCodeUtilTime: Long,
    val result: SendCodeResult,
)

/**
 * 仍在冷却中的验证码发送记录，按账号（或 appId + appUid）、类型与场景区分
 */
object SendCodeCache {

    private val cache = HashMap<String, SendCodeStatus>()

    /**
     * Joins each part's toString with '|'.
     */
    private fun key(vararg parts: Any): String = parts.joinToString("|")

    @Synchronized
    private fun getByKey(key: String): SendCodeStatus? {
        val status = cache[key] ?: return null
        // An entry expires once its time is not after the current elapsedRealtime. For example, a
        // limit of 60000 read at 60000 is removed and null is returned.
        if (status.disableSendCodeUtilTime <= SystemClock.elapsedRealtime()) {
            cache.remove(key)
            return null
        }
        return status
    }

    @Synchronized
    private fun setByKey(key: String, status: SendCodeStatus) {
        // Overwrites any earlier status for the same key.
        cache[key] = status
    }

    fun get(account: String, type: SendCodeType, scene: SendCodeScene): SendCodeStatus? =
        getByKey(key("account", account, type, scene))

    fun get(appId: String, appUid: String, type: SendCodeType, scene: SendCodeScene): SendCodeStatus? =
        getByKey(key("uid", appId, appUid, type, scene))

    /**
     * disableSendCodeUtilTime must be on the elapsedRealtime clock, because getByKey compares it
     * with SystemClock.elapsedRealtime().
     */
    fun set(
        account: String,
        type: SendCodeType,
        scene: SendCodeScene,
        disableSendCodeUtilTime: Long,
        result: SendCodeResult,
    ) = setByKey(key("account", account, type, scene), SendCodeStatus(disableSendCodeUtilTime, result))

    fun set(
        appId: String,
        appUid: String,
        type: SendCodeType,
        scene: SendCodeScene,
        disableSendCodeUtilTime: Long,
        result: SendCodeResult,
    ) = setByKey(key("uid", appId, appUid, type, scene), SendCodeStatus(disableSendCodeUtilTime, result))
}
