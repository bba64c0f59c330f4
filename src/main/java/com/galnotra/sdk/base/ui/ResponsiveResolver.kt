/*
 * Resolves resources for a given configuration instead of the host's current one. Resources come
 * from a configuration context, and the theme is created on those resources and copied from the
 * host theme, so themed drawables pick up the new qualifiers.
 */
package com.galnotra.sdk.base.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

/**
 * 资源解析器：基于 [newConfig] 派生的资源与复制自宿主的主题解析资源。
 */
class ResponsiveResolver(rootContext: Context, newConfig: Configuration) {

    val resources: android.content.res.Resources = rootContext.createConfigurationContext(newConfig).resources
    val theme = resources.newTheme().apply { setTo(rootContext.theme) }

    /**
     * 用派生的资源与主题加载 drawable。
     */
    fun getDrawable(resId: Int): Drawable? = ResourcesCompat.getDrawable(resources, resId, theme)
}
