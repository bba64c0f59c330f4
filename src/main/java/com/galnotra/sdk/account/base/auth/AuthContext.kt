/*
 * Holds the Activity weakly and a mutable login strategy, both shared by the interceptors of one
 * auth flow.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import java.lang.ref.WeakReference

/**
 * 认证上下文，用于在拦截器间传递 Activity 引用
 * 使用弱引用避免内存泄漏
 */
class AuthContext(
    activity: Activity?,
    var loginStrategy: BaseLoginStrategy? = null,
) {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    val activity: Activity?
        get() {
            val act = activityRef.get()
            // Returns null both when the reference has been cleared and when the activity is
            // destroyed.
            return if (act?.isDestroyed == false) act else null
        }
}
