/*
 * Rebuilds a LinearLayout as a row of clickable login icons, one per LoginType in list order. Each
 * icon passes its own type back through the onClick callback given to the constructor.
 */
package com.galnotra.sdk.account.ui.view

import android.widget.ImageView
import android.widget.LinearLayout
import com.galnotra.sdk.common.constant.LoginType

/**
 * 第三方登录图标行：每个登录方式一个图标，点击回调其登录方式
 */
class LoginIcons(
    private val container: LinearLayout,
    private val onClick: (LoginType) -> Unit,
) {

    fun setLoginTypes(loginTypes: List<LoginType>) {
        // Old icons are cleared first, so each call replaces the row, and an empty list leaves it
        // empty.
        container.removeAllViews()
        val density = container.resources.displayMetrics.density
        // Icons are 40dp squares with 8dp side margins, e.g. 120px and 24px at density 3.
        val size = (40 * density).toInt()
        val margin = (8 * density).toInt()
        for (type in loginTypes) {
            val icon = ImageView(container.context).apply {
                setImageResource(type.getDisplayIconRes())
                contentDescription = type.getDisplayName()
                isFocusable = true
                setOnClickListener { onClick(type) }
            }
            container.addView(icon, LinearLayout.LayoutParams(size, size).apply { setMargins(margin, 0, margin, 0) })
        }
    }
}
