/*
 * Runs a third-party login or account bind in a loading screen and reports the outcome to the
 * caller. onCreate reads the login type, the bind flag and an optional ResultReceiver from the
 * intent, then in lifecycleScope first calls thirdPartyAuth and then doBind or doLogin. Each
 * outcome ends in one of the on… methods. Those methods send a Bundle to the receiver and, for
 * success and plain failure, also set the activity result, so callers using either mechanism get
 * the same data.
 */
package com.galnotra.sdk.account.ui

import com.galnotra.sdk.base.spi.inject
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver

import androidx.lifecycle.lifecycleScope

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.authorize
import com.galnotra.sdk.account.bind
import com.galnotra.sdk.account.loginOrRegister
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.report.AuthorizeFunnel
import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.toCallResult

import kotlinx.coroutines.launch

/**
 * 执行登录的 Activity
 *
 */
@NotifyLifeCycle
internal class PerformLoginActivity : ModalActivity(false) {
    companion object {
        private const val TAG = "PerformLoginActivity"
    }

    /**
     * Absent or wrongly typed extras leave this null, in which case every resultReceiver?.send
     * call below is skipped.
     */
    private var resultReceiver: ResultReceiver? = null
    private val accountService: AccountService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_loading)
        resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver
        val isBind = intent.getBooleanExtra("isBind", false)
        val loginType = intent.getSerializableExtra("loginType") as? LoginType
        val oneKeyLoginToken = intent.getStringExtra("oneKeyLoginToken")
        lifecycleScope.launch {
            // A missing or non-LoginType extra skips authorization entirely, so the activity
            // finishes without calling setResult and the caller sees Android's default
            // RESULT_CANCELED with no data.
            val params = if (loginType != null) thirdPartyAuth(loginType, isBind) else null
            if (params == null) {
                finish()
                return@launch
            }
            if (isBind) doBind(params) else doLogin(params)
        }
    }

    /**
     * 第三方登录|绑定 授权流程
     * isBind: true -> 绑定 ； false -> 登录
     */
    private suspend fun thirdPartyAuth(loginType: LoginType, isBind: Boolean): IAccountParams? {
        // Despite its name this is the activity itself, used as context both for authorize and for
        // the failure dialog.
        val applicationContext = this@PerformLoginActivity
        val funnelType = if (isBind) "bind" else "login"
        val authParams: suspend () -> AuthorizationParams = { (accountService as IAuthorization).authorize(applicationContext, loginType) }
        // Any exception from authorization is shown to the user and turned into a null return,
        // which onCreate treats as "finish without result".
        val params = try {
            AuthorizeFunnel.run(funnelType, loginType, block = authParams)
        } catch (e: Exception) {
            ThirdPartyAuthErrorHelper.showAuthFail(applicationContext, e, loginType)
            finish()
            return null
        }
        val result = DomesticThirdPartyParams(loginType, params)
        return result
    }

    private suspend fun doLogin(params: IAccountParams) {
        // On failure LoginErrorHelper picks which of the callbacks to invoke; cancellation is
        // routed to onLoginFail, so it reports errCode/errMsg like any other failure.
        val loginOrRegResult = try {
            (accountService as ILogin).loginOrRegister(this, params)
        } catch (e: Exception) {
            LoginErrorHelper.handleLoginError(
                activity = this, e = e, params = params,
                onLoginSuccess = { onLoginSuccess(it) }, onLoginFail = { onLoginFail(it) }, onLoginCancel = { onLoginFail(it) },
                onSwitchAccount = { onSwitchAccount(it) }, onLoginBind = { onLoginBind(it) })
            LoginUiFunnel.accLogin(params, false)
            return
        }
        onLoginSuccess(loginOrRegResult)
        // The funnel is reported after onLoginSuccess has already called finish; finish only
        // schedules destruction, so this line still runs.
        LoginUiFunnel.accLogin(params, true)
    }

    private suspend fun doBind(params: IAccountParams) {
        try {
            (accountService as IBind).bind(this@PerformLoginActivity, params)
        } catch (e: Exception) {
            BindErrorHelper.showBindFail(this@PerformLoginActivity, e, params) { finish() }
            return
        }
        // bind returns no user, so the result is read from accountService.currentUser; a null user
        // is reported as a failure with code 10021011.
        accountService.currentUser?.let {
            onLoginSuccess(it)
        } ?: onLoginFail(GeneralException(10021011, "bind success but user is null"))
    }

    /**
     * Puts the user under key "user" and delivers it both through the receiver and as RESULT_OK
     * activity result before finishing.
     */
    private fun onLoginSuccess(user: User) {
        val resultData = Bundle().apply {
            putSerializable("user", user)
        }
        // receiver
        resultReceiver?.send(RESULT_OK, resultData)
        // activity result
        val intent = Intent().apply {
            putExtras(resultData)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Converts the throwable with toCallResult and delivers errCode/errMsg as RESULT_CANCELED on
     * both channels.
     */
    private fun onLoginFail(e: Throwable) {
        val resultData = Bundle().apply {
            val callResult = e.toCallResult()
            putInt("errCode", callResult.errCode)
            putString("errMsg", callResult.errMsg)
        }
        // receiver
        resultReceiver?.send(RESULT_CANCELED, resultData)
        // activity result
        val intent = Intent().apply {
            putExtras(resultData)
        }
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Only notifies the receiver; unlike onLoginFail it neither sets an activity result nor
     * finishes.
     */
    private fun onLoginBind(e: GeneralException) {
        val resultData = Bundle().apply {
            val callResult = e.toCallResult()
            putInt("errCode", callResult.errCode)
            putString("errMsg", callResult.errMsg)
        }
        // receiver
        resultReceiver?.send(RESULT_CANCELED, resultData)
    }

    /**
     * Sends errCode -11 with no errMsg and ignores e; no activity result is set before finishing.
     */
    private fun onSwitchAccount(e: Throwable) {
        val resultData = Bundle().apply {
            putInt("errCode", -11)
        }
        // receiver
        resultReceiver?.send(RESULT_CANCELED, resultData)
        finish() // 这里需要finish
    }
}
