/*
 * Lets fragments reach the stack manager of their hosting activity.
 */
@file:JvmName("FragmentStackManagerKt")

package com.galnotra.sdk.account.ui

import androidx.fragment.app.Fragment

val Fragment.stackManager: FragmentStackManager?
    get() = (activity as? FragmentStackOwner)?.fragmentStackManager
