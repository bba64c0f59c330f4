/*
 * Sets back, close and QR-code buttons on a login title bar, in one form for an AlertController
 * and one for a TitleBar view. The QR button appears only when the config switch is on, a QR
 * callback is given and the build is not a publication build. It then takes the side that back or
 * close leaves free. Otherwise only back and close are set, and both call onClose.
 */
package com.galnotra.sdk.account.ui.login

import androidx.appcompat.content.res.AppCompatResources
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.AlertController
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

internal fun AlertController.configureLoginTitleBar(
	showBack: Boolean,
	showClose: Boolean,
	onClose: () -> Unit,
	onShowQrCode: (() -> Unit)? = null,
) {
	if (
		SDKConfig.readOnlyConfigBundle.getBoolean("lilith_sdk_switcher_login_by_qrcode") &&
		onShowQrCode != null && !SDKConfig.isPublication
	) {
		// With QR on, showClose is ignored. The bar gets either back with QR at the end, or close
		// with QR at the start.
		if (showBack) {
			setBackButton(true) { onClose() }
			configureEndButton(
				AppCompatResources.getDrawable(context, R.drawable.lilith_sdk_icon_qrcode)
			) { onShowQrCode() }
		} else {
			setCloseButton(true) { onClose() }
			configureStartButton(
				AppCompatResources.getDrawable(context, R.drawable.lilith_sdk_icon_qrcode)
			) { onShowQrCode() }
		}
	} else {
		setBackButton(showBack) { onClose() }
		setCloseButton(showClose) { onClose() }
	}
}

fun TitleBar.configureLoginTitleBar(
	showBack: Boolean,
	showClose: Boolean,
	onClose: () -> Unit,
	onShowQrCode: (() -> Unit)? = null,
	qrOnStart: Boolean = false,
) {
	if (
		SDKConfig.readOnlyConfigBundle.getBoolean("lilith_sdk_switcher_login_by_qrcode") &&
		onShowQrCode != null && !SDKConfig.isPublication
	) {
		// qrOnStart forces the close and start-QR layout even when showBack is true.
		if (showBack && !qrOnStart) {
			this.showBack = true
			startIconButton.doOnClick { onClose() }
			endIcon = AppCompatResources.getDrawable(context, R.drawable.lilith_sdk_icon_qrcode)
			endIconButton.doOnClick { onShowQrCode() }
		} else {
			this.showClose = true
			endIconButton.doOnClick { onClose() }
			startIcon = AppCompatResources.getDrawable(context, R.drawable.lilith_sdk_icon_qrcode)
			startIconButton.doOnClick { onShowQrCode() }
		}
	} else {
		// For example, showBack true with qrOnStart true gives no back button and a close button,
		// even if showClose was false.
		this.showBack = showBack && !qrOnStart
		this.showClose = showClose || qrOnStart
		startIconButton.doOnClick { onClose() }
		endIconButton.doOnClick { onClose() }
	}
}
