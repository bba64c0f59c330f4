/*
 * Holds state shared by the login screens of one host activity: the Login the host sets, and a
 * StateFlow of whether the QR code login page is open. showQRCodeLogin raises the flag, opens the
 * page through AccountNavigator and lowers the flag in the callback whatever the outcome.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.QRCodeResult
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 登录页（宿主 Activity 范围）共用的状态：宿主设置的登录流程 [login]，以及扫码登录页是否在显示
 */
class LoginViewModel : ViewModel() {

    /**
     * 由宿主页面设置；为 null 时登录页不绑定任何登录操作
     */
    var login: Login? = null

    private val _qrLoginShowing = MutableStateFlow(false)
    val qrLoginShowing: StateFlow<Boolean> = _qrLoginShowing

    /**
     * 打开扫码登录页，页面结束（登录成功、失败或取消）后 qrLoginShowing 回到 false；
     * 登录成功时宿主为 LoginActivity 则以当前用户结束登录
     */
    fun showQRCodeLogin(activity: Activity) {
        // Set before navigating, so observers see the page as open before any result can arrive.
        _qrLoginShowing.value = true
        AccountNavigator.showQRCodeLogin(activity, ResultCallback<QRCodeResult, Unit> { result ->
            _qrLoginShowing.value = false
            if (result is CallResult.Success) {
                // If AccountService or its current user is missing after a success, nothing more
                // happens. Hosts other than LoginActivity only see the flag go back to false.
                val user = ServiceManager.getInstance().get(AccountService::class.java)?.currentUser
                    ?: return@ResultCallback
                (activity as? LoginActivity)?.onLoginSuccess(user)
            }
        })
    }
}
