/*
 * Decides whether the login page may close by reading the showBack extra from the Intent that
 * launched the activity.
 */
package com.galnotra.sdk.account.ui.login

import android.app.Activity
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R

/**
 * 用户要离开登录页时：不可返回的登录（showBack 为 false）不能关闭，提示需要登录；否则可关闭
 */
object ExitLoginAlert {

    /**
     * @return true 表示可以关闭登录页
     */
    fun handleExit(activity: Activity): Boolean {
        // A missing Intent or extra defaults to closable; only an explicit false blocks closing.
        if (activity.intent?.getBooleanExtra("showBack", true) == false) {
            Toasts.show(activity, R.string.lilith_sdk_cancel_login)
            return false
        }
        return true
    }
}
