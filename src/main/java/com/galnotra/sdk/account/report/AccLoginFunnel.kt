/*
 * Collects the login's results in the owner's lifecycleScope, which cancels collection when the
 * owner is destroyed, and reports each result as acc_login.
 */
package com.galnotra.sdk.account.report

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.account.ui.login.Login
import kotlinx.coroutines.launch

/**
 * 登录页漏斗：[owner] 存活期间，[login] 每次账号登录的结果上报为 acc_login
 */
fun reportAccLoginFunnel(login: Login, owner: LifecycleOwner) {
    owner.lifecycleScope.launch {
        login.results.collect { (params, success) -> LoginUiFunnel.accLogin(params, success) }
    }
}
