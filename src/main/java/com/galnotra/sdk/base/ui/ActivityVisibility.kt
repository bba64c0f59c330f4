package com.galnotra.sdk.base.ui

import android.app.Activity
import android.view.View
import java.util.WeakHashMap

private val hiddenTags = WeakHashMap<Activity, MutableSet<String>>()

/**
 * Only hides the activity's decor view; the activity stays started. Each [tag] keeps it hidden
 * until [showSelf] is called with the same tag.
 */
fun Activity.hideSelf(tag: String = "") {
    hiddenTags.getOrPut(this) { mutableSetOf() }.add(tag)
    window?.decorView?.visibility = View.INVISIBLE
}

/**
 * Releases [tag]; the decor view shows again once no tag keeps it hidden.
 */
fun Activity.showSelf(tag: String = "") {
    val tags = hiddenTags[this]
    tags?.remove(tag)
    if (tags.isNullOrEmpty()) {
        window?.decorView?.visibility = View.VISIBLE
    }
}
