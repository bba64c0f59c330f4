/*
 * Hosts the profile screens as fragments in one activity, starting at the destination named by the
 * "dest" extra, defaulting to profile. FragmentStackManager maps each destination string to a
 * fragment class and is driven through onCreate, push and onDestroy. ResponsiveModalController
 * adjusts the window width initially and on configuration changes.
 */
package com.galnotra.sdk.account.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.galnotra.sdk.account.ui.profile.LocalAccountsFragment
import com.galnotra.sdk.account.ui.profile.ProfileFragmentNew
import com.galnotra.sdk.account.ui.profile.UpdateIdentifyFragment
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.biz.account_ui.R

@NotifyLifeCycle
internal class ProfileActivity : BaseActivity(), FragmentStackOwner {

    companion object {
        const val EXTRA_DEST = "dest"
        const val DEST_PROFILE = "profile"
        const val DEST_LOCAL_ACCOUNTS = "local_accounts"
        const val DEST_UPDATE_IDENTIFIED = "update_identified"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.lilith_sdk_profile_user_background_primary)))
        setContentView(R.layout.lilith_sdk_profile_activity)
        // The false argument limits the callbacks to fragments added directly to this manager, not
        // their child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(ProfileFragmentLifecycleCallbacks(), false)
        responsive.applyInitialWidth()

        val dest = intent.getStringExtra(EXTRA_DEST) ?: DEST_PROFILE
        // savedInstanceState is passed through so the stack manager can tell a fresh start from a
        // recreation.
        fragmentStackManager.onCreate(dest, savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    /**
     * setIntent makes later getIntent calls return the new intent; without a "dest" extra nothing
     * is pushed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val dest = this.intent.getStringExtra(EXTRA_DEST) ?: return
        fragmentStackManager.push(dest)
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentStackManager.onDestroy()
    }

    /**
     * Must stay declared above fragmentStackManager: Kotlin initializes properties in declaration
     * order, so moving it below would hand the manager a null map.
     */
    private val fragmentClasses = mapOf<String, Class<out Fragment>>(
        DEST_PROFILE to ProfileFragmentNew::class.java,
        DEST_LOCAL_ACCOUNTS to LocalAccountsFragment::class.java,
        DEST_UPDATE_IDENTIFIED to UpdateIdentifyFragment::class.java,
    )

    override val fragmentStackManager = FragmentStackManager(this, R.id.fragment_container, fragmentClasses)

    /**
     * Lazy, so the controller is built on first use in onCreate rather than during construction.
     */
    private val responsive: ResponsiveModalController by lazy {
        ResponsiveModalController(this, null)
    }
}

/**
 * Null when the fragment is detached or hosted by a different activity.
 */
internal val Fragment.profileActivity: ProfileActivity?
    get() = activity as? ProfileActivity
