/*
 * Shows the current user's identity name and id when identified, then always offers an entry to
 * identify again.
 */
package com.galnotra.sdk.account.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.AccountNavigator

/**
 * 实名信息：已实名时显示实名姓名与证件号（掩码），可重新认证
 */
class UpdateIdentifyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ProfileList(inflater.context)
        val info = UserManager.getInstance().currentUser?.userInfo
        // With no user, no userInfo, or an unidentified user, only the Identify entry is shown.
        if (info != null && info.isIdentified()) {
            // A null name or id shows as an empty row rather than being skipped.
            list.addText(info.getIdentifyName() ?: "", primary = true)
            list.addText(info.getIdentifyId() ?: "")
        }
        list.addItem("Identify") { AccountNavigator.showIdentify(requireActivity(), showBack = true) }
        return list.root
    }
}
