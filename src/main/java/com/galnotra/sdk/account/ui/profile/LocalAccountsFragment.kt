/*
 * Lists the cached login users so the player can switch to one without entering credentials, by
 * logging in with that user as the region's auto login params. The current user is shown as plain
 * text and cannot be picked. A successful switch notifies the game and closes the activity, while
 * a failure only shows a toast. A last item leads to the full login page.
 */
package com.galnotra.sdk.account.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.core.async.CallResult

/**
 * 本机登录过的账号：点选即用其 token 切换登录；也可打开登录页登录其他账号
 */
class LocalAccountsFragment : Fragment() {

    private val accountService by inject<AccountService>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ProfileList(inflater.context)
        val current = accountService.getCurrentUser()?.appUid
        for (user in accountService.getCachedLoginUsers()) {
            user ?: continue
            // Shows the uid when the name is null or empty.
            val name = user.name?.takeIf { it.isNotEmpty() } ?: user.appUid.toString()
            if (user.appUid == current) {
                list.addText("$name (${user.loginType})")
            } else {
                list.addItem("$name (${user.loginType})") { switchTo(user) }
            }
        }
        list.addItem("Other account") {
            AccountNavigator.showLogin(requireActivity(), AccountNavigator.LoginOptions(showBack = true))
            requireActivity().finish()
        }
        return list.root
    }

    private fun switchTo(user: User) {
        // The activity is captured before the request, so the callback still has it even if the
        // fragment detaches in the meantime.
        val activity = requireActivity()
        val params = if (SDKConfig.isForeign) AbroadAutoLoginParams() else DomesticAutoLoginParams()
        // The whole cached User, including its token, serves as the credential for the switch.
        params.user = user
        accountService.loginOrRegister(activity, params) { result ->
            activity.runOnUiThread {
                when (result) {
                    is CallResult.Success -> {
                        // Success reports the switch with the user's own login type before
                        // closing.
                        AccountNotification.notifyLoginSuccess(AccountNotification.LoginScene.SWITCH_ACCOUNT, result.data, result.data.loginType)
                        activity.finish()
                    }
                    is CallResult.Error -> Toasts.show(activity, "login fail: ${result.errCode}")
                }
            }
        }
    }
}
