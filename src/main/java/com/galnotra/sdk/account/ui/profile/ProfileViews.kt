/*
 * Builds profile pages from a vertical LinearLayout inside a ScrollView. Callers add rows to
 * content and place root in their own view.
 */
package com.galnotra.sdk.account.ui.profile

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.galnotra.sdk.biz.account_ui.R

/**
 * 个人中心页面的简单列表：标题行与可点击的条目行
 */
internal class ProfileList(context: Context) {

    /**
     * The same large spacing pads the whole list, and half of it pads the top and bottom of each
     * row.
     */
    private val padding = context.resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_lg)

    val content: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding, padding, padding)
    }

    val root: ScrollView = ScrollView(context).apply { addView(content) }

    fun clear() = content.removeAllViews()

    /**
     * Rows fill the width and wrap their height; primary selects the primary text style, otherwise
     * the secondary one is used.
     */
    fun addText(text: CharSequence, primary: Boolean = false): TextView = TextView(content.context).apply {
        this.text = text
        TextViewCompat.setTextAppearance(
            this,
            if (primary) R.style.TextAppearance_LilithSDK_ProfileTextPrimary else R.style.TextAppearance_LilithSDK_ProfileTextSecondary
        )
        setPadding(0, padding / 2, 0, padding / 2)
        content.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Items reuse addText so they share its padding and width, then add focus, a trailing next
     * icon and the click action.
     */
    fun addItem(text: CharSequence, onClick: () -> Unit): TextView = addText(text, primary = true).apply {
        isFocusable = true
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lilith_sdk_profile_ic_next, 0)
        setOnClickListener { onClick() }
    }
}
