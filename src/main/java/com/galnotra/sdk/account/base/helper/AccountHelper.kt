/*
 * Holds process-wide state for the active account (uid, token and login type) and a forbidden-user
 * uid, and pushes a refreshed uid and token into the current user, its detail and the auto-login
 * cache.
 */
package com.galnotra.sdk.account.base.helper

import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.model.UserDetail
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog

object AccountHelper {

    private const val TAG = "AccountHelper"

    /**
     * Zero means no active account; uid, token and type can only be set together through
     * initActiveAccountAppUidAndToken.
     */
    var activeAccountAppUid: Long = 0L
        private set

    var activeAccountAppToken: String? = null
        private set

    var activeAccountLoginType = LoginType.TYPE_NONE
        private set

    fun initActiveAccountAppUidAndToken(appUid: Long, appToken: String?, loginType: LoginType) {
        activeAccountAppUid = appUid
        activeAccountAppToken = appToken
        activeAccountLoginType = loginType
    }

    fun clearActiveAccountAppUidAndToken() {
        activeAccountAppUid = 0L
        activeAccountAppToken = ""
    }

    /**
     * Zero means no forbidden user is recorded.
     */
    var forbiddenUserAppUid : Long = 0L
        private set

    fun initUserForbiddenAppUid(appUid: Long) {
        forbiddenUserAppUid = appUid
    }

    fun clearUserForbiddenAppUid() {
        forbiddenUserAppUid = 0L
    }


    /**
     * Does nothing unless both uid and token are non-null; any exception is logged and swallowed,
     * so steps already applied before the failure stay applied.
     */
    fun refreshUidAndToken(appUid: Long?, appToken: String?) {
        if (appToken != null && appUid != null) {
            try {
                UserManager.getInstance().run {
                    this.currentUser?.also { it.appToken = appToken }
                    this.currentUser?.also { it.appUid = appUid }
                    val oldUserDetail = this.currentUserDetail
                    // A fresh UserDetail is built from the just-updated current user, then the old
                    // detail's platform ID and token are copied in so the platform credentials
                    // survive the refresh.
                    val tUserDetail = UserDetail(this.currentUser).apply {
                        oldUserDetail?.let {
                            // copy access_token/open_id
                            platformID = it.platformID
                            platformToken = it.platformToken
                        }
                    }
                    this.currentUserDetail = tUserDetail
                }

                // 刷新自动登录缓存
                AutoLoginUtil.refreshAutoLoginUserToken(appUid, appToken)
            } catch (e: Exception) {
                LLog.e(TAG, "refresh token fail", e)
            }
        }
    }
}
