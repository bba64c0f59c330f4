/*
 * Wraps an AccountPickerView in a wide Alert built on a themed context. It forwards show, hide,
 * dismiss and isShowing to that alert, and reads the current choice back from the view.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.view.ContextThemeWrapper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.biz.account_ui.R

class AccountPicker(
    context: Context,
    val users: List<AutoLoginUser>,
    alertBuilder: (Alert.Builder, AccountPicker) -> Alert = { builder, _ -> builder.create() }
) {
    private val themedContext = ContextThemeWrapper(context, R.style.Theme_LilithSDK)
    private val pickerView = AccountPickerView(themedContext, users)
    private val alert: Alert = alertBuilder(
        Alert.Builder(themedContext)
            .setWide(true)
            .setView(pickerView.view), this
    ).apply {
        setWidthMaxPxProvider(FullLoginPage.alertWidthMaxPxProvider)
        // Responsive refreshes go to the picker view, which restyles its row and drops any open
        // dropdown.
        setOnResponsiveRefresh { resolver -> pickerView.refreshResponsive(resolver) }
    }

    val selectedUser get() = pickerView.selectedUser

    fun show() = alert.show()

    fun hide() = alert.hide()

    fun dismiss() = alert.dismiss()

    fun isShowing() = alert.isShowing()
}
