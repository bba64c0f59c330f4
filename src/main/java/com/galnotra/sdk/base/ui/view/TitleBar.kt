package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.galnotra.sdk.base.ui.R

/**
 * 页面标题栏：左侧按钮（默认返回图标）、标题、右侧按钮（默认关闭图标）。
 * [showBack]/[showClose] 控制两侧按钮显示，[startIcon]/[endIcon] 替换图标。
 */
class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    val startIconButton: ImageButton
    val endIconButton: ImageButton
    val titleView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics).toInt()
        startIconButton = ImageButton(context).apply {
            id = R.id.back
            background = null
            setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.lilith_sdk_icon_back))
            visibility = View.INVISIBLE
        }
        titleView = TextView(context).apply {
            id = R.id.title
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        endIconButton = ImageButton(context).apply {
            id = R.id.close
            background = null
            setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.lilith_sdk_icon_close))
            visibility = View.INVISIBLE
        }
        addView(startIconButton, LayoutParams(iconSize, iconSize))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(endIconButton, LayoutParams(iconSize, iconSize))
    }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    var showBack: Boolean
        get() = startIconButton.visibility == View.VISIBLE
        set(value) {
            startIconButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    var showClose: Boolean
        get() = endIconButton.visibility == View.VISIBLE
        set(value) {
            endIconButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    /**
     * 左侧图标；设置非空图标时按钮显示
     */
    var startIcon: Drawable?
        get() = startIconButton.drawable
        set(value) {
            startIconButton.setImageDrawable(value)
            if (value != null) startIconButton.visibility = View.VISIBLE
        }

    /**
     * 右侧图标；设置非空图标时按钮显示
     */
    var endIcon: Drawable?
        get() = endIconButton.drawable
        set(value) {
            endIconButton.setImageDrawable(value)
            if (value != null) endIconButton.visibility = View.VISIBLE
        }
}
