/*
 * Drives a domestic login screen that offers phone-number code login, an agreement checkbox and
 * third-party login icons, and coordinates it with a one-key authorization page supplied by
 * MnoLoginManager's auth service. Login attempts go to PerformLoginActivity along with a
 * ResultReceiver. Results come back to that receiver, which passes success to LoginActivity and
 * maps error codes to switching account, relaunching the one-key page or closing it. The auth
 * service's uiDelegate is the shared state: the fragment claims the page by installing its own
 * delegate, and closes it only while that delegate is still installed. Two collectors on the view
 * lifecycle hide or re-show the screen as QR login visibility and the auth page's UI state change.
 */
package com.galnotra.sdk.account.ui

import com.galnotra.sdk.base.spi.inject
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.cytavel.kace.AndroidExtensions
import com.cytavel.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.account.report.AuthorizeFunnel
import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.account.report.reportAccLoginFunnel
import com.galnotra.sdk.account.ui.login.ExitLoginAlert
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.view.LoginAgreement
import com.galnotra.sdk.account.ui.view.LoginIcons
import com.galnotra.sdk.account.ui.view.PhoneInput
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.ChannelType
import com.galnotra.sdk.base.channel.behaviorHide
import com.galnotra.sdk.base.channel.channelType
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.hideSelf
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshButtonDrawable
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.base.ui.showSelf
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.value
import com.galnotra.sdk.base.ui.view.showSoftInput
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Implementing ResponsiveRefreshable lets onResponsiveConfigChanged rescale the views for a new
 * configuration, and AndroidExtensions is delegated to a fresh AndroidExtensionsImpl.
 */
class LoginFragmentDomestic : Fragment(R.layout.lilith_sdk_login_domestic), ResponsiveRefreshable,
    AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Scoped to the activity, so other fragments in the same activity share the login object and
     * the qrLoginShowing flow read here.
     */
    private val viewModel: LoginViewModel by activityViewModels()
    private val accountService: AccountService by inject()
    /**
     * Read from the activity intent in onViewCreated. True shows the home button on the one-key
     * page and hides the skip button, and false does the reverse.
     */
    var showBack = false

    /**
     * Parcelled into the PerformLoginActivity intent, so results arrive here. Results that come in
     * after the fragment is detached are dropped, and runCatching logs any failure in handling
     * instead of letting it escape the receiver.
     */
    private val resultReceiver: ResultReceiver = LoginResultReceiver { result ->
        if (isDetached) return@LoginResultReceiver
        runCatching {
            when (result) {
                is CallResult.Success -> {
                    loginActivity?.onLoginSuccess(result.data)
                }

                is CallResult.Error -> {
                    LLog.e(
                        TAG,
                        "onLoginError: ${result.errCode}, ${result.errMsg}"
                    )
                    // -11 switches account using LoginActivity's notifySwitchAccount flag, which
                    // is false when there is no LoginActivity. -9 retries one-key login, 11031
                    // closes the one-key page and re-shows this activity, 12010 and 12200 only
                    // close the page, and any other code is only logged.
                    when (result.errCode) {
                        -11 -> onSwitchAccount(loginActivity?.notifySwitchAccount ?: false)
                        -9 -> tryStartOneKeyLogin()
                        11031 -> {
                            tryCloseOneKeyLogin()
                            activity?.showSelf()
                        }
                        12010, 12200 -> tryCloseOneKeyLogin()
                        else -> Unit
                    }
                }
            }
        }.onFailure {
            LLog.e(TAG, "resultReceiver error!", it)
        }
    }
    /**
     * Null when the host is another Activity type or the fragment is detached, and then the
     * success and channel-login paths do nothing.
     */
    private val loginActivity: LoginActivity?
        get() = activity as? LoginActivity
    /**
     * The delegate this fragment last installed. It is compared with the service's current
     * delegate to decide whether the open auth page belongs to this fragment.
     */
    var oneKeyLoginUIDelegate: OneKeyLoginUIDelegate? = null
    /**
     * Fetched from the manager on every access, so it can be null, and each caller checks for
     * that.
     */
    private val oneKeyAuthService: OneKeyLoginAuthService?
        get() = MnoLoginManager.getInstance().getAuthService()

    /**
     * showBack must be read before tryStartOneKeyLogin builds the delegate from it. setupViews may
     * return early when there is no login, but one-key login and both observers still start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showBack = requireActivity().intent.getBooleanExtra("showBack",false)
        setupViews()
        view.findViewById<EditText>(R.id.phoneEditText)
            .applyHintTextSize(dimenRes = R.dimen.lilith_sdk_profile_mobile_font_size_md)
        tryStartOneKeyLogin()
        observerQRLogin()
        restoreSelfWhenOneKeyGone()
    }

    /**
     * Re-applies margins, paddings, sizes, text sizes and drawables resolved for newConfig. It
     * returns quietly if the view is already gone.
     */
    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        val rootView = view ?: return
        val resolver = ResponsiveResolver(rootView.context, newConfig)
        // Login bottom bar
        refreshMarginTop(
            rootView.findViewById(R.id.llAgreement),
            R.dimen.lilith_sdk_profile_mobile_space_xs,
            resolver
        )
        refreshMarginEnd(
            rootView.findViewById<CheckBox>(R.id.agreementCheckBox),
            R.dimen.lilith_sdk_profile_mobile_space_2xs,
            resolver
        )
        refreshButtonDrawable(
            rootView.findViewById<CheckBox>(R.id.agreementCheckBox),
            R.drawable.lilith_sdk_checkbox,
            resolver
        )
        refreshTextSize(
            rootView.findViewById<TextView>(R.id.agreementText),
            R.dimen.lilith_sdk_profile_mobile_font_size_base,
            resolver
        )
        refreshMarginTop(
            rootView.findViewById(R.id.submitButton),
            R.dimen.lilith_sdk_profile_mobile_space_sm,
            resolver
        )
        refreshPaddingVertical(
            rootView.findViewById(R.id.submitButton),
            R.dimen.lilith_sdk_profile_mobile_space_sm,
            resolver
        )
        refreshBackground(
            rootView.findViewById(R.id.submitButton),
            R.drawable.lilith_sdk_login_btn_primary,
            resolver
        )
        refreshTextSize(
            rootView.findViewById(R.id.submitButton),
            R.dimen.lilith_sdk_profile_mobile_font_size_md,
            resolver
        )
        refreshMarginTop(
            rootView.findViewById(R.id.loginIcons),
            R.dimen.lilith_sdk_profile_mobile_space_lg,
            resolver
        )
        // The container is looked up again on each pass. Every current child icon gets the large
        // icon size and the same horizontal margin, and with zero children nothing happens.
        for (i in 0 until rootView.findViewById<LinearLayout>(R.id.loginIcons).childCount) {
            val child = rootView.findViewById<LinearLayout>(R.id.loginIcons).getChildAt(i)
            refreshSize(child, R.dimen.lilith_sdk_profile_mobile_icon_size_lg, resolver)
            refreshMarginHorizontal(
                child,
                R.dimen.lilith_sdk_profile_mobile_space_xs,
                resolver
            )
        }
        // Login input
        refreshBackground(
            rootView.findViewById<ConstraintLayout>(R.id.phoneInputLayout),
            R.drawable.lilith_sdk_login_input_bg,
            resolver
        )
        // Start and end padding differ, with the larger space at the start of the phone field.
        refreshPaddingHorizontal(
            rootView.findViewById(R.id.phoneInputLayout),
            startRes = R.dimen.lilith_sdk_profile_mobile_space_xxl,
            endRes = R.dimen.lilith_sdk_profile_mobile_space_xs,
            resolver = resolver
        )
        refreshPaddingVertical(
            rootView.findViewById(R.id.phoneInputLayout),
            R.dimen.lilith_sdk_profile_mobile_space_sm,
            resolver
        )
        refreshTextSize(
            rootView.findViewById<EditText>(R.id.phoneEditText),
            R.dimen.lilith_sdk_profile_mobile_font_size_lg,
            resolver
        )
        refreshHintTextSize(
            rootView.findViewById<EditText>(R.id.phoneEditText),
            R.dimen.lilith_sdk_profile_mobile_font_size_md,
            resolver
        )
    }

    /**
     * Runs in the view lifecycle scope, so collection stops when the view is destroyed.
     */
    private fun observerQRLogin() = viewLifecycleOwner.lifecycleScope.launch {
        // 二维码登录显示时关闭一键登录页，二维码登录关闭后再重新拉起
        var oneKeyClosedForQR = false
        viewModel.qrLoginShowing.collectLatest { showing ->
            if (showing) {
                // Stores true only when this fragment actually closed its own page. For example,
                // if QR login shows while another delegate owns the page, this stays false and
                // hiding QR starts nothing.
                oneKeyClosedForQR = tryCloseOneKeyLogin()
            } else if (oneKeyClosedForQR) {
                oneKeyClosedForQR = false
                tryStartOneKeyLogin()
            }
        }
    }

    /**
     * Nothing is collected when there is no auth service. The flag makes only a change from a
     * non-Gone state to Gone re-show the screen. A leading Gone is ignored, so Gone, then another
     * state, then Gone calls showSelf once, on the last value.
     */
    private fun restoreSelfWhenOneKeyGone() = viewLifecycleOwner.lifecycleScope.launch {
        // 一键登录页显示过且已消失时，重新显示当前页面
        var oneKeyShown = false
        oneKeyAuthService?.uiStateFlow?.collectLatest { state ->
            if (state != OneKeyLoginAuthService.UIState.Gone) {
                oneKeyShown = true
            } else if (oneKeyShown) {
                oneKeyShown = false
                activity?.showSelf()
            }
        }
    }

    /**
     * @return true, close the auth page
     */
    fun tryCloseOneKeyLogin(): Boolean {
        // Returns true whenever the service's delegate equals this fragment's, and that includes
        // the case where both are null.
        val uiDelegate = oneKeyAuthService?.uiDelegate
        if (uiDelegate == oneKeyLoginUIDelegate) {
            oneKeyAuthService?.close()
            // Clearing the delegate frees the slot, because tryStartOneKeyLogin refuses to launch
            // while any delegate is set.
            oneKeyAuthService?.uiDelegate = null
            return true
        }
        return false
    }

    /**
     * 发起一键登录授权
     */
    fun tryStartOneKeyLogin() =
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val context = context ?: return@launch
            val oneKeyAuthService = oneKeyAuthService ?: return@launch
            // Bails out when one-key login is unavailable or any delegate already holds the page,
            // which keeps two launches from happening at once.
            if (!oneKeyAuthService.isAvailable) return@launch
            if (oneKeyAuthService.uiDelegate != null) return@launch
            LLog.d(TAG, "tryStartOneKeyLogin")
            // Suspends until the view lifecycle is resumed, so the page launches only while the
            // fragment is resumed.
            viewLifecycleOwner.lifecycle.whenResumed {
                // The activity is hidden and a loading dialog is shown before waiting for any
                // previous auth page to go away.
                activity?.hideSelf()
                val loading = context.showLoading()
                try {
                    // Waits for the auth page to report Gone. If the view is destroyed during the
                    // wait, the dialog is dismissed before the cancellation is rethrown. On the
                    // normal path onLaunchAuthPage dismisses it.
                    oneKeyAuthService.uiStateFlow.first { it == OneKeyLoginAuthService.UIState.Gone }
                } catch (e: CancellationException) {
                    loading.dismiss()
                    throw e
                }
                // Finishes the host activity only when ExitLoginAlert.handleExit returns true.
                val exitAction: (Activity) -> Unit = { activity ->
                    if (ExitLoginAlert.handleExit(activity)) {
                        this@LoginFragmentDomestic.activity?.finish()
                    }
                }
                // Reports page 1, re-shows this screen and focuses the phone field with the
                // keyboard so the user can log in by phone.
                val forgetPasswordAction: () -> Unit = {
                    LoginUiFunnel.showLoginPage(1)
                    this@LoginFragmentDomestic.activity?.showSelf()
                    this@LoginFragmentDomestic.view?.findViewById<EditText?>(R.id.phoneEditText)?.showSoftInput()
                }
                val loginTypeAction = { loginType: LoginType ->
                    performLogin(loginType = loginType)
                }
                val qrCodeAction: () -> Unit = {
                    this@LoginFragmentDomestic.activity?.let { viewModel.showQRCodeLogin(it) }
                }
                // Home and skip buttons depend on showBack in opposite ways, so exactly one of
                // them is enabled.
                val oneKeyLoginUIDelegate = OneKeyLoginUIHelper.createLoginUIDelegate(
                    shouldShowHomeBtn = showBack, shouldShowSkipButton = !showBack, exitAction = exitAction,
                    forgetPasswordAction = forgetPasswordAction, loginTypeAction = loginTypeAction,
                    qrCodeAction = qrCodeAction,
                )
                // Stored before it is handed to the service so that tryCloseOneKeyLogin's equality
                // check recognises the page as this fragment's.
                this@LoginFragmentDomestic.oneKeyLoginUIDelegate = oneKeyLoginUIDelegate
                oneKeyAuthService.uiDelegate = oneKeyLoginUIDelegate
                oneKeyAuthService.launchAuthPage(object : OneKeyAuthListener {
                    override fun onLaunchAuthPage(success: Boolean) {
                        LLog.d(TAG, "startOneKeyLogin: onLaunchAuthPage, success=$success")
                        loading.dismiss()
                        // On success page 2 is reported. On failure the screen falls back to this
                        // page and reports page 1.
                        if (success) {
                            LoginUiFunnel.showLoginPage(2)
                        } else {
                            LoginUiFunnel.showLoginPage(1)
                            this@LoginFragmentDomestic.activity?.showSelf()
                        }
                    }

                    override fun onAuthSuccess(token: String) {
                        LLog.d(TAG, "startOneKeyLogin: onAuthSuccess")
                        AuthorizeFunnel.oneKeyAuthSuccess("login")
                        // The carrier token travels to PerformLoginActivity, and the outcome comes
                        // back through resultReceiver.
                        performLogin(oneKeyLoginToken = token)
                    }

                    override fun onAuthFailed() {
                        LLog.d(TAG, "startOneKeyLogin: onAuthFailed")
                        AuthorizeFunnel.oneKeyAuthFailed("login")
                        activity?.let { Toasts.show(it, R.string.lilith_sdk_one_key_auth_failed) }
                        // After showing a toast, closes the auth page directly and re-shows this
                        // screen.
                        oneKeyAuthService.close()
                        activity?.showSelf()
                    }

                    override fun onAuthCanceled() {
                        LLog.d(TAG, "startOneKeyLogin: onAuthCanceled")
                        // Cancelling the auth page finishes the whole host activity, not only the
                        // page.
                        activity?.finish()
                    }
                })
            }
        }

    /**
     * Each caller passes exactly one of the token or the login type, and the other extra is put as
     * null. The result comes back through resultReceiver. Nothing happens when the fragment has no
     * context.
     */
    private fun performLogin(
        oneKeyLoginToken: String? = null,
        loginType: LoginType? = null
    ) {
        val context = context ?: return
        context.startActivity(
            Intent(context, PerformLoginActivity::class.java).apply {
                putExtra("isBind", false)
                putExtra("resultReceiver", resultReceiver)
                putExtra("oneKeyLoginToken", oneKeyLoginToken)
                putExtra("loginType", loginType)
            }
        )
    }

    /**
     * Returns before any wiring when the view model has no login object, which leaves the buttons
     * without click handlers.
     */
    private fun setupViews() {
        val login = viewModel.login ?: return
        reportAccLoginFunnel(login, viewLifecycleOwner)
        // Phone Input
        val phoneInput = PhoneInput(
            requireView().findViewById(R.id.phoneEditText),
            requireView().findViewById(R.id.clearButton)
        )
        val agreement = LoginAgreement(
            requireView().findViewById<CheckBox>(R.id.agreementCheckBox), requireView().findViewById<TextView>(R.id.agreementText)
        )
        // A tap anywhere on the agreement row toggles the checkbox through performClick. The row
        // is also made non-focusable.
        requireView().findViewById<LinearLayout>(R.id.llAgreement)
            .doOnClick { requireView().findViewById<CheckBox>(R.id.agreementCheckBox).performClick() }
        requireView().findViewById<LinearLayout>(R.id.llAgreement).isFocusable = false

        // Submit Button
        requireView().findViewById<Button>(R.id.submitButton).doOnClick {
            // Invalid phone input stops here and nothing else runs.
            if (!phoneInput.validate()) {
                return@doOnClick
            }
            // Runs only after the agreement is accepted. Spaces are stripped from the number
            // before the code dialog opens, so "123 4567" becomes "1234567".
            agreement.ensureAgreementChecked {
                LoginUiFunnel.loginTypeSelect(LoginType.TYPE_MOBILE_LOGIN, "1")
                //验证码验证Modal
                showCodeVerification(requireContext(), phoneInput.editText.value.replace(" ",""))
            }
        }
        // Third Party Login
        LoginIcons(requireView().findViewById<LinearLayout>(R.id.loginIcons)) { loginType ->
            agreement.ensureAgreementChecked {
                // Third-party logins go straight through the view model's login object rather than
                // PerformLoginActivity.
                LoginUiFunnel.loginTypeSelect(loginType)
                login.loginThirdParty(loginType)
            }
        }.setLoginTypes(
            ChannelServiceFactory.getInstance().getActiveChannelServiceProvider().let { channelService ->
                LoginOrderManager.getOrderedThirdPartyLoginTypes()
                    .filterNot { loginType ->
                        val channelType = channelService?.channelType()
                        // Removes the login type that matches the active channel only when that
                        // channel hides itself on the login panel. With no active channel
                        // thisLoginType is null, so no type is filtered out.
                        val thisLoginType = channelType?.toLoginType()
                        thisLoginType == loginType && channelService.behaviorHide(ChannelBehaviorScene.LoginPanel)
                    }
            }
        )
    }

    /**
     *  打开 手机号验证码登录验证 弹窗
     */
    private fun showCodeVerification(context: Context,phone: String){
        //验证码验证Modal
        CodeVerifyModal("+86 $phone", sendCode = { _ ->
            val type = SendCodeType.PHONE
            val scene = SendCodeScene.LOGIN
            (accountService as ISendCode).sendCodeWithCache(phone,type, scene)
        }, onVerifyCode = { code ->
            viewModel.login?.login(
                PhoneParams(
                    phoneNumber = phone,
                    code = code
                )
            )
        }).show(parentFragmentManager, "CodeVerifyModal")
    }

    /**
     * Closes the auth page if this fragment still owns it, so the page does not outlive the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        tryCloseOneKeyLogin()
    }

    /**
     * 切换账号
     * `notifySwitchAccount == true` 时使用切换账号委托渠道，否则使用登录委托渠道，再走 channelSwitchAccount
     */
    fun onSwitchAccount(notifySwitchAccount: Boolean) {
        // Clears the phone field first. Errors while picking the delegate channel are logged and
        // not rethrown.
        view?.findViewById<EditText?>(R.id.phoneEditText)?.setText("")
        try {
            val channelType: ChannelType? =
                if (notifySwitchAccount) ChannelServiceFactory.getInstance().switchAccountDelegateChannel
                else ChannelServiceFactory.getInstance().loginDelegateChannel
            // Nothing happens when the chosen delegate channel is null.
            channelType?.let { channelSwitchAccount(it) }
        } catch (e: Exception) {
            LLog.w(TAG, "onSwitchAccount: error!", e)
        }
    }

    /**
     * 使用现成渠道登录
     */
    private fun channelSwitchAccount(channelType: ChannelType) {
        // Does nothing without a LoginActivity host. It records whether it closed its own one-key
        // page so that later failures can reopen it.
        loginActivity?.let { activity ->
            val reopenOneKey = tryCloseOneKeyLogin()
            activity.hideSelf("channelLogin")
            // Uses the fragment's lifecycleScope, not the view's, so the channel login keeps
            // running while the view is recreated.
            Login(
                activity = activity,
                scope = lifecycleScope,
                onLoginSuccess = { user, _ ->
                    activity.onLoginSuccess(user)
                },
                onLoginFail = { error, params, _ ->
                    LLog.re(TAG, "channel login failed: type = ${params.type}", error)
                    error.getErrCode().apply {
                        // Every error code takes the same path and returns to the login page.
                        when (this) {
                            else -> {
                                reShowLoginPage(activity, reopenOneKey)
                            }
                        }
                    }
                },
                onReqCancel = { error, _ ->
                    LLog.d(TAG, "Channel login callback cancel")
                    reShowLoginPage(activity, reopenOneKey)
                },
                onSwitchAccount = { _, _ ->
                    LLog.d(TAG, "Channel login callback onSwitchAccount")
                    //重新调用login弹出选择页面
                    channelSwitchAccount(channelType)
                },
                onBindFail = { _, _ ->
                    LLog.d(TAG, "Channel login callback onLoginBind")
                },
                authFail = { error, type ->
                    LLog.w("SwitchAccountActivity", "channel login auth fail: type = ${type}", error)
                    when {

                        // Each auth-failure branch ends the same way and returns to the login
                        // page.
                        error is CancellationException -> {
                            reShowLoginPage(activity, reopenOneKey)
                        }

                        error is GeneralException && error.errCode == -20 -> {
                            reShowLoginPage(activity, reopenOneKey)
                        }

                        else -> {
                            reShowLoginPage(activity, reopenOneKey)
                        }
                    }
                },
            ).loginThirdParty(channelType.toLoginType(), from = 4)
        }
    }

    /**
     * 回到登录页面上
     */
    private fun reShowLoginPage(
        loginActivity: LoginActivity, reopenOneKey: Boolean = false
    ) {
        // The one-key launch is queued before the activity is shown again. That launch waits for
        // the resumed state and then hides the activity once more.
        if (reopenOneKey) {
            tryStartOneKeyLogin()
        }
        loginActivity.showSelf("channelLogin")
    }

    /**
     * Log tag shared by all logging in this fragment.
     */
    companion object {
        private const val TAG = "LoginFragmentDomestic"
    }
}
