package com.galnotra.sdk.account.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.ui.AccountNavigator

/**
 * 本机登录过的账号：打开切换账号页
 */
class LocalAccountsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ProfileList(inflater.context)
        list.addItem("Switch account") {
            AccountNavigator.showSwitchAccount(requireActivity(), AccountNavigator.SwitchAccountOptions(showBack = true))
            requireActivity().finish()
        }
        return list.root
    }
}
