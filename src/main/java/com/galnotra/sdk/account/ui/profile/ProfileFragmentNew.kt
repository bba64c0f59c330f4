/*
 * Builds the profile home page as a ProfileList that is rebuilt from scratch on every
 * UserProfileUiState the view model emits. onViewCreated starts collecting in the view lifecycle
 * scope before asking for a reload, and onDestroyView drops the list. The data state shows account
 * details, then only the entries that its ProfilePageSettings turn on, and ends with a logout that
 * asks for confirmation first.
 */
package com.galnotra.sdk.account.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import android.app.Activity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.device.manager.LLHDeviceManager
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.account.ui.ProfileActivity
import com.galnotra.sdk.account.ui.stackManager
import com.galnotra.sdk.account.ui.view.getDisplayName
import com.galnotra.sdk.base.scanlogin.ScanLoginManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.util.copyToClipboard
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.biz.account_ui.R
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/**
 * 个人中心首页：账号信息与各入口（按 [ProfilePageSettings] 显示）
 */
class ProfileFragmentNew : Fragment() {

    /**
     * Scoped to this fragment, so it survives view recreation while the list does not.
     */
    private val viewModel: ProfileViewModel by viewModels()

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var list: ProfileList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ProfileList(inflater.context).also { list = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection stops with the view lifecycle, so render never runs against a destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.userProfileFlow.collect { render(it) }
        }
        // Called after the collector is launched; the new state arrives through userProfileFlow.
        viewModel.reload()
    }

    private fun render(state: UserProfileUiState) {
        val list = list ?: return
        // Every render clears the list first, so entries never pile up across states.
        list.clear()
        when (state) {
            UserProfileUiState.Loading -> list.addText("…")
            UserProfileUiState.NotLoggedIn -> list.addItem("Login") {
                AccountNavigator.showLogin(requireActivity(), AccountNavigator.LoginOptions(showBack = true))
            }
            is UserProfileUiState.Data -> renderData(list, state)
        }
    }

    private fun renderData(list: ProfileList, data: UserProfileUiState.Data) {
        val activity = requireActivity()
        val settings = data.pageSettings
        // Tapping the account id copies it.
        list.addItem("${getString(R.string.lilith_sdk_account_profile_account_id)} ${data.uid}") {
            // The success toast appears only when copyToClipboard returns true.
            if (activity.copyToClipboard(data.uid)) {
                Toasts.show(activity, R.string.lilith_sdk_account_profile_copy_success)
            }
        }
        // lastLoginTime is read by java.util.Date as epoch milliseconds and formatted with the
        // default locale's date-time style.
        list.addText(DateFormat.getDateTimeInstance().format(Date(data.lastLoginTime)) + "  " + data.location)
        // The phone and email lines are added only when they are non-null and non-empty.
        data.bindPhone?.takeIf { it.isNotEmpty() }?.let { list.addText(it) }
        data.bindEmail?.takeIf { it.isNotEmpty() }?.let { list.addText(it) }
        if (data.boundLoginTypes.isNotEmpty()) {
            // The bound login types are joined with ", " using their display names.
            list.addText(data.boundLoginTypes.joinToString { it.getDisplayName() })
        }
        if (!data.identified) {
            list.addItem("Identify") { AccountNavigator.showIdentify(activity, showBack = true) }
        }
        if (settings.showVipEntrance) {
            // The red dot marks VIP gift bags not received yet.
            val benefits = getString(R.string.lilith_sdk_account_profile_view_benefits)
            list.addItem(if (data.showVipRedDot) "$benefits \u25CF" else benefits) {
                // Only a not-bound return value from showVip produces a toast.
                if (LilithVip.showVip(activity) == LilithVip.LILITH_ID_NOT_BOUND) {
                    Toasts.show(activity, R.string.lilith_sdk_new_lilith_account_vip_no_lilith)
                }
            }
        }
        if (settings.showScanEntrance) {
            list.addItem(getString(R.string.liliht_park_sdk_scan)) { ScanLoginManager.scanLogin(activity) }
        }
        if (settings.showLinkAccountEntrance) {
            list.addItem("Link account") { AccountNavigator.showBind(activity, false) }
        }
        // The email entry shows when either the data asks for the foreign bind-email entry or the
        // settings ask for the tip.
        if (data.showForeignBindEmail || settings.showBindEmailTip) {
            list.addItem("Email") { AccountNavigator.showBindEmail(activity) }
        }
        if (settings.showSwitchAccountEntrance) {
            // Pushes the local accounts destination onto the profile stack; nothing happens when
            // stackManager is null.
            list.addItem("Switch account") { stackManager?.push(ProfileActivity.DEST_LOCAL_ACCOUNTS) }
        }
        if (settings.showDeviceManagerEntrance) {
            list.addItem("Devices") { LLHDeviceManager.showDeviceManager(activity) }
        }
        if (settings.showCancelAccountEntrance) {
            list.addItem("Delete account") { AccountNavigator.showDeleteAccount(activity, "profile") }
        }
        // Logout is always the last entry.
        list.addItem(getString(R.string.lilith_sdk_account_profile_logout)) { confirmLogout(activity) }
    }

    /**
     * Asks first (a guest is warned that an unlinked account may be lost), then logs out and opens
     * the login page; the next login reaches the game as an account switch.
     */
    private fun confirmLogout(activity: Activity) {
        // A null current user counts as not a guest.
        val guest = UserManager.getInstance().currentUser?.isGuest == true
        Alert.Builder(activity)
            .setMessage(if (guest) R.string.lilith_sdk_account_profile_logout_guest_tips else R.string.lilith_sdk_account_profile_logout_tips)
            .setPositiveButton(R.string.lilith_sdk_account_profile_logout) { _, _ ->
                LilithSDK.getInstance().logout()
                // Opens the login page with default LoginOptions after logout, then closes the
                // profile activity.
                AccountNavigator.showLogin(activity, AccountNavigator.LoginOptions())
                activity.finish()
            }
            .setCancelButton()
            .show()
    }

    override fun onDestroyView() {
        // Cleared so that a render arriving after the view is gone returns early.
        list = null
        super.onDestroyView()
    }
}
