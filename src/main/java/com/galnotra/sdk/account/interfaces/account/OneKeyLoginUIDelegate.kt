/*
 * Groups the callbacks a one-key login screen draws on for its text, privacy items, panels,
 * colors, drawables and size metrics, each with a default so a caller overrides only what it
 * needs. Text hooks default to an empty list or empty strings, and event hooks default to doing
 * nothing. The class has no body, so the screen code that holds a delegate decides when each
 * callback runs.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

class OneKeyLoginUIDelegate(
    val onClearInput: () -> Unit = {},
    val onGetPrivacyList: (Context) -> List<OneKeyLoginPrivacyItem> = { emptyList() },
    val onGetPrivacyTextSuffix: (Context) -> String = { "" },
    val onAlertPrivacyState: (Activity, CheckBox) -> Unit = { _, _ -> },
    val onGetButtonText: (Context) -> String = { "" },
    val onCreateTitlePanel: (Activity, ViewGroup, () -> Boolean) -> View? = ::defaultTitlePanel,
    val onCreateBottomPanel: (Activity, ViewGroup, () -> Boolean) -> View? = ::defaultBottomPanel,
    val onWillRequestAuth: () -> Unit = {},
    val onGetBackgroundDrawable: (Context) -> Drawable = ::defaultBackgroundDrawable,
    val onGetInputBackgroundDrawable: (Context) -> Drawable = ::defaultInputBackgroundDrawable,
    val onGetButtonBackgroundDrawable: (Context) -> Drawable = ::defaultButtonBackgroundDrawable,
    val onGetPrimaryTextColor: (Context) -> Int = ::defaultPrimaryTextColor,
    val onGetButtonTextColor: (Context) -> Int = ::defaultButtonTextColor,
    val onGetLinkColor: (Context) -> Int = ::defaultLinkColor,
    val onGetShellSizeMetrics: (Context) -> OneKeyLoginShellSizeMetrics = ::defaultShellSizeMetrics,
)
