/*
 * Picks between the Play Games and quick login plugins and starts the chosen login through the
 * given Login.
 */
package com.galnotra.sdk.account.ui.login

import com.galnotra.sdk.account.abroad.bean.QuickOrPgsLoginParams
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType

/**
 * 不用保存的账号时的登录：Google Play 游戏登录，不成时游客登录；上次是游客账号时直接游客登录
 */
object PgsOrQuickLogin {

    /**
     * @param pgsOnly 为 true 时不用游客登录
     * @return 是否发起了登录；两种方式都不可用时返回 false
     */
    fun tryPgsOrQuickLogin(login: Login, user: AutoLoginUser?, pgsOnly: Boolean): Boolean {
        val plugins = LoginPluginManager.getInstance()
        val pgs = plugins.isLoginValid(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)
        val quick = !pgsOnly && plugins.isLoginValid(LoginType.TYPE_QUICK_LOGIN)
        val type = when {
            // Quick login wins when Play Games is unavailable or when the saved user last used
            // quick login. For example, with both valid and user null, Play Games is chosen.
            quick && (!pgs || user?.loginType == LoginType.TYPE_QUICK_LOGIN) -> LoginType.TYPE_QUICK_LOGIN
            pgs -> LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN
            else -> return false
        }
        // loginDegrade is set whenever quick login was available, even when Play Games was picked.
        login.login(QuickOrPgsLoginParams(type).also { it.loginDegrade = quick })
        return true
    }
}
