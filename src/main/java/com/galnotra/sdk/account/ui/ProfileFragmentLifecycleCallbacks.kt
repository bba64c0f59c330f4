/*
 * Fragment lifecycle callback that logs each created fragment view under its class simple name and
 * reports a profile show_page funnel event for it.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.common.util.LLog

/**
 * 个人中心的页面展示：记录日志并上报页面漏斗
 */
internal class ProfileFragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        val page = f.javaClass.simpleName
        LLog.d(TAG, "show page: $page, restored = ${savedInstanceState != null}")
        // Views restored from saved state are logged but not reported, so recreation does not
        // count as a new page view.
        if (savedInstanceState == null) {
            FunnelTrace.newAction("profile", "show_page").putAttribute("page", page).report()
        }
    }

    companion object {
        private const val TAG = "ProfileFragment"
    }
}
