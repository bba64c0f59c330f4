package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.view.ViewGroup

/**
 * Moves this view into [newParent] (at [index] when non-negative), detaching it from its current parent first.
 */
internal fun View.moveInto(newParent: ViewGroup, index: Int = -1) {
    val old = parent as? ViewGroup
    if (old == newParent && (index < 0 || newParent.indexOfChild(this) == index)) return
    old?.removeView(this)
    if (index >= 0) newParent.addView(this, index) else newParent.addView(this)
}

/**
 * Removing first lets a child already in this group move to index instead of appearing twice.
 */
internal fun ViewGroup.ensureChildAt(child: View, index: Int) {
    if (indexOfChild(child) == index) return
    removeView(child)
    addView(child, index)
}
