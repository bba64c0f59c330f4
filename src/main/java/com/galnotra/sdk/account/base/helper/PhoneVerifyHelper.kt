/*
 * Provides a weakly held shared helper and turns the phone-verification UI into a suspending call.
 */
package com.galnotra.sdk.account.base.helper

import android.app.Activity

import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.ContinuationOnce

import java.lang.ref.WeakReference

import kotlin.coroutines.suspendCoroutine

class PhoneVerifyHelper private constructor() {

    companion object {
        private var instanceRef: WeakReference<PhoneVerifyHelper>? = null
        val instance: PhoneVerifyHelper
            get() {
                // Only a weak reference is kept, so once no caller holds the helper it can be
                // collected and the next access creates a new one.
                return instanceRef?.get() ?: PhoneVerifyHelper().also {
                    instanceRef = WeakReference(it)
                }
            }
    }

    /**
     * Suspends until the runnable posted to the UI thread resumes the continuation, wrapped in
     * ContinuationOnce, with a String.
     */
    suspend fun showPhoneVerify(activity: Activity, appUid: Long, appId: Int, maskPhone: String?): String =
        suspendCoroutine { continuation ->
            runOnUiThread(phoneVerifyRunnable(activity, appUid, appId, maskPhone, ContinuationOnce(continuation)))
        }
}
