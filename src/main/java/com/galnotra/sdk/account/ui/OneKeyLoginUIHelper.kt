/*
 * Builds the OneKeyLoginUIDelegate that customises the one-key login page. The title panel is a
 * TitleBar with back and QR code actions and an optional skip button; the bottom panel holds a
 * use-another-phone button and third-party login icons. The caller supplies every action, and this
 * object only wires views to them. An icon runs loginTypeAction only when the page reports the
 * privacy box as checked; otherwise it shows the agreement toast.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.ui.login.configureLoginTitleBar
import com.galnotra.sdk.account.ui.view.LoginIcons
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/**
 * 登录页打开一键登录授权页时的界面定制：标题栏为返回（退出登录）或跳过（改用手机号验证码登录）及扫码登录入口，
 * 底部为"使用其他手机号"与第三方登录图标（需先勾选隐私协议）
 */
internal object OneKeyLoginUIHelper {

    fun createLoginUIDelegate(
        shouldShowHomeBtn: Boolean,
        shouldShowSkipButton: Boolean,
        exitAction: (Activity) -> Unit,
        forgetPasswordAction: () -> Unit,
        loginTypeAction: (LoginType) -> Unit,
        qrCodeAction: () -> Unit,
    ) = OneKeyLoginUIDelegate(
        onCreateTitlePanel = { activity, _, _ ->
            TitleBar(activity).apply {
                // Back visibility follows shouldShowHomeBtn and the close button is hidden.
                // onClose passes this page's activity to exitAction.
                configureLoginTitleBar(
                    showBack = shouldShowHomeBtn, showClose = false,
                    onClose = { exitAction(activity) }, onShowQrCode = qrCodeAction,
                )
                if (shouldShowSkipButton) {
                    addView(Button(activity).apply {
                        setText(R.string.lilith_sdk_one_key_skip)
                        // Skip and use-another-phone both call forgetPasswordAction, so they leave
                        // one-key login the same way.
                        setOnClickListener { forgetPasswordAction() }
                    })
                }
            }
        },
        onCreateBottomPanel = { activity, _, isPrivacyChecked ->
            LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(Button(activity).apply {
                    setText(R.string.lilith_sdk_login_bind_use_another_phone)
                    setOnClickListener { forgetPasswordAction() }
                })
                val icons = LinearLayout(activity)
                // isPrivacyChecked is read when the icon is tapped, so ticking the box after the
                // panel is built takes effect. The icons use the same server-ordered list as the
                // other login screens.
                LoginIcons(icons) { loginType ->
                    if (isPrivacyChecked()) loginTypeAction(loginType)
                    else Toasts.show(activity, R.string.lilith_sdk_login_agreement_alert)
                }.setLoginTypes(LoginOrderManager.getOrderedManualThirdPartyLoginTypes())
                addView(icons)
            }
        },
    )
}
