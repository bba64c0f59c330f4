package com.galnotra.sdk.account.ui

import androidx.fragment.app.Fragment

/**
 * Null when the fragment is detached or its host is not a ProfileActivity.
 */
val Fragment.profileActivity: ProfileActivity?
    get() = activity as? ProfileActivity
