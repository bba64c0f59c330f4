/*
 * Lists the manual third-party login types in their set order. On selection it records a funnel
 * event, then starts that login.
 */
package com.galnotra.sdk.account.ui.login

import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.common.constant.LoginType

class ThirdPartyLoginEntries(private val login: Login) {

	val loginTypes: List<LoginType> = LoginOrderManager.getOrderedManualThirdPartyLoginTypes()

	fun select(loginType: LoginType) {
		LoginUiFunnel.loginTypeSelect(loginType)
		login.loginThirdParty(loginType)
	}
}
