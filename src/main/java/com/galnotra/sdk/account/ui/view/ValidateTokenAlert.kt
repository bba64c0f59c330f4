package com.galnotra.sdk.account.ui.view

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.compliance.ComplianceService
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Displays an alert when token validation fails, guiding the user to re-login.
 *
 * Only one alert is shown at a time; a successful login dismisses it, and choosing
 * the re-login button navigates to the auto-login page.
 *
 * Usage:
 * ```
 * ValidateTokenAlert.showReLoginAlert(activity)
 * ```
 */
object ValidateTokenAlert {

    /**
     * Held weakly so this singleton does not keep the alert, and through it the activity, alive.
     */
    private var alertRef: WeakReference<Alert>? = null

    /**
     * Registered once, on first use of the object. Any later successful login dismisses the
     * tracked alert.
     */
    init {
        Observables.getInternal().addObserver(object : LoginObserver() {
            override fun onSuccess(errCode: Int, request: MutableMap<String, String>?, data: JSONObject?) {
                alertRef?.get()?.dismiss()
                alertRef = null
            }
        })
    }

    /**
     * Shows an alert dialog indicating token is invalid, and that re-login is needed.
     *
     * The dialog:
     * - Is not shown again while a tracked alert (via WeakReference) is showing
     * - Displays "token_invalid" message
     * - Has a single "re-login" button
     * - Clicking "re-login" disables auto login and navigates to the auto-login page
     *
     * @param activity The activity used for showing the alert dialog and navigating to login
     */
    fun showReLoginAlert(activity: Activity) {
        // Stop compliance heartbeat before any navigation
        ServiceManager.getInstance().get(ComplianceService::class.java)?.cancelHeartBeat()
        // This cheap check skips posting. It is repeated on the UI thread because two calls can
        // both pass it before either alert is shown.
        if (alertRef?.get()?.isShowing == true) return
        activity.runOnUiThread {
            // Guard against double-execution
            if (alertRef?.get()?.isShowing == true) return@runOnUiThread
            // Create and show alert
            val builder = Alert.Builder(activity as Context)
            builder.setMessage(activity.getString(R.string.lilith_sdk_account_token_invalid))

            val accountService: AccountService by inject()
            // The user is marked before the dialog appears; with no current user nothing is
            // marked.
            accountService.getCurrentUser()?.let { user ->
                user.isTokenInvalid = true
            }
            // Prevent dismissal by back button
            builder.setCancelable(false)
            // Prevent closing on button click
            builder.setDismissOnClick(false)
            // Add "re-login" button
            builder.setPositiveButton(R.string.lilith_sdk_login_again) { _, _ ->
                // Disable auto login on re-login
                AutoLoginUtil.disableAutoLogin()
                // Navigate to auto-login
                AccountNavigator.showAutoLogin(activity)
            }
            // Clearing the reference lets a later call show a new alert.
            builder.setOnDismissListener {
                alertRef = null
            }
            // Show the dialog and track it
            val alert = builder.show()
            // The button does not dismiss the alert, so it stays up until a successful login
            // dismisses it.
            alertRef = WeakReference(alert)
        }
    }
}
