/*
 * Makes a send-code button open an email code-verification modal once the email field validates.
 * The modal sends an email code through the account service and later gives the entered code,
 * paired with the email as login params, to the caller's onVerify callback. Each valid click
 * builds and shows a new modal.
 */
package com.galnotra.sdk.account.ui.login

import android.content.Context
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.ui.CodeVerifyModal
import com.galnotra.sdk.account.ui.sendCodeWithCache
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.value
import com.galnotra.sdk.base.util.activity
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import kotlin.properties.ReadOnlyProperty

@Suppress("SpellCheckingInspection")
fun EmailCodeVerification(
	sendCodeScene: SendCodeScene,
	emailInput: EmailInput,
	sendCodeButton: Button,
	onVerify: (CodeVerifyModal, EmailLoginParams) -> Unit
) {
	sendCodeButton.doOnClick {
		// If validation fails, the click returns early, so no modal is shown and no code is sent.
		if (!emailInput.validate()) {
			return@doOnClick
		}

		showEmailCodeVerification(
			sendCodeButton.context, sendCodeScene, emailInput.editText.value, onVerify
		)
	}
}

private fun showEmailCodeVerification(
	context: Context,
	sendCodeScene: SendCodeScene,
	email: String,
	onVerify: (CodeVerifyModal, EmailLoginParams) -> Unit
) {
	// Resolved lazily from the service registry on first access
	val accountService: AccountService by ReadOnlyProperty<Any?, AccountService> { _, _ ->
		ServiceManager.getInstance().require(AccountService::class.java, null)
	}
	// sendCode ignores its argument and asks the caching helper for an EMAIL code for this address
	// and scene.
	val modal = CodeVerifyModal(
		email,
		sendCode = { _ ->
			val sendCode = accountService as ISendCode
			sendCode.sendCodeWithCache(email, SendCodeType.EMAIL, sendCodeScene)
		},
		onVerifyCode = { code ->
			onVerify(this, EmailLoginParams().apply {
				account = email
				// Inside apply, this.code is the params field, which keeps it apart from the
				// lambda's code parameter.
				this.code = code
			})
		},
	)
	// The context must resolve to a FragmentActivity, or the cast throws.
	modal.show((context.activity as FragmentActivity).supportFragmentManager, "CodeVerifyModal")
}
