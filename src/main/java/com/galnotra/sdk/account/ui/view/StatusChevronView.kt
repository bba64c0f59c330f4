/*
 * Builds a horizontal row of three children created in code: a small dot view hidden by default, a
 * text view and a tinted chevron image. It then configures them from optional XML attributes. The
 * dot and chevron are toggled through boolean properties, and onMeasure reads those visibilities
 * and the children's fixed widths to cap the text's maxWidth before the normal LinearLayout pass.
 * The text appearance chosen in XML or through setTextAppearance is remembered, so
 * refreshResponsive can later re-resolve it together with the chevron's icon size.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.biz.account_ui.R

/**
 * End-aligned status text with an optional red dot before it and a chevron (size `2xs` icon) after it.
 */
class StatusChevronView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val redDotView: View
    private val statusView: TextView
    private val chevronView: ImageView
    /**
     * Zero means no appearance has been recorded, and refreshResponsive then leaves the text
     * alone.
     */
    private var statusTextAppearanceRes: Int = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        // Density converts dp to pixels and the int casts truncate, so at density 2.625 the 2 dp
        // gap becomes 5 px and the 4 dp dot becomes 10 px.
        val dp = resources.displayMetrics.density
        val iconSize2xs = resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_icon_size_2xs)
        val gap = (2 * dp).toInt()
        val redSize = (4 * dp).toInt()

        redDotView = View(context).apply {
            setBackgroundResource(R.drawable.lilith_sdk_vip_red_icon)
            // Starting GONE keeps the dot out of both the layout and the onMeasure width budget
            // until showRedDot is set.
            visibility = GONE
        }
        // The dot is a redSize square whose end margin equals its size, so when visible it takes 2
        // × redSize of width.
        addView(redDotView, LayoutParams(redSize, redSize).apply {
            marginEnd = redSize
        })

        statusView = TextView(context)
        addView(statusView, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ))

        // This default tint stays until the chevronTint attribute or setChevronTint replaces it.
        chevronView = ImageView(context).apply {
            setImageResource(R.drawable.lilith_sdk_profile_ic_next)
            ImageViewCompat.setImageTintList(
                this,
                android.content.res.ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.lilith_sdk_profile_user_icon_secondary)
                )
            )
        }
        // onMeasure reads this fixed pixel width, not a measured one, as the chevron's share of
        // the row.
        addView(chevronView, LayoutParams(iconSize2xs, iconSize2xs).apply {
            marginStart = gap
        })

        // Attributes are only read when the view is inflated with them, so views built in code
        // keep the defaults above.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.StatusChevronView, defStyleAttr, 0)
            try {
                // Values follow the framework android:ellipsize enum; 0 or a missing attribute
                // leaves ellipsizing unset.
                when (a.getInt(R.styleable.StatusChevronView_android_ellipsize, 0)) {
                    1 -> statusView.ellipsize = TextUtils.TruncateAt.START
                    2 -> statusView.ellipsize = TextUtils.TruncateAt.MIDDLE
                    3 -> statusView.ellipsize = TextUtils.TruncateAt.END
                    4 -> statusView.ellipsize = TextUtils.TruncateAt.MARQUEE
                }
                // The -1 default marks a missing attribute, so TextView keeps its own maxLines.
                val maxLines = a.getInt(R.styleable.StatusChevronView_android_maxLines, -1)
                if (maxLines >= 0) statusView.maxLines = maxLines
                // The appearance is applied before color and size, so statusTextColor and
                // statusTextSize override it.
                val ta = a.getResourceId(R.styleable.StatusChevronView_statusTextAppearance, 0)
                if (ta != 0) {
                    statusTextAppearanceRes = ta
                    TextViewCompat.setTextAppearance(statusView, ta)
                }
                if (a.hasValue(R.styleable.StatusChevronView_statusTextColor)) {
                    a.getColorStateList(R.styleable.StatusChevronView_statusTextColor)?.let {
                        statusView.setTextColor(it)
                    }
                }
                if (a.hasValue(R.styleable.StatusChevronView_statusTextSize)) {
                    statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        a.getDimension(R.styleable.StatusChevronView_statusTextSize, 0f))
                }
                a.getString(R.styleable.StatusChevronView_statusText)?.let { statusView.text = it }
                // The chevron stays visible unless showChevron is explicitly false.
                chevronView.visibility = if (a.getBoolean(R.styleable.StatusChevronView_showChevron, true)) VISIBLE else GONE
                if (a.hasValue(R.styleable.StatusChevronView_chevronTint)) {
                    a.getColorStateList(R.styleable.StatusChevronView_chevronTint)?.let {
                        ImageViewCompat.setImageTintList(chevronView, it)
                    }
                }
            } finally {
                // Recycling in finally releases the TypedArray even if a lookup throws.
                a.recycle()
            }
        }
    }

    /**
     * Caps [statusView] width so that it, together with the visible red dot and chevron,
     * fits within this view's available width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Under UNSPECIFIED the spec size sets no bound, so maxWidth keeps whatever value an
        // earlier pass set.
        if (statusView.visibility == VISIBLE) {
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            if (mode != MeasureSpec.UNSPECIFIED) {
                val parentW = MeasureSpec.getSize(widthMeasureSpec)
                // Example: a 300 px spec with 16 px padding on each side leaves 268 px; a visible
                // 10 px dot (10 px margin) and a 24 px chevron (5 px margin) occupy 49 px, so the
                // text is capped at 219 px.
                val inner = parentW - paddingStart - paddingEnd
                val sm = statusView.layoutParams as ViewGroup.MarginLayoutParams
                var occupied = sm.marginStart + sm.marginEnd
                if (redDotView.visibility == VISIBLE) {
                    val rp = redDotView.layoutParams as ViewGroup.MarginLayoutParams
                    occupied += rp.width + rp.marginStart + rp.marginEnd
                }
                if (chevronView.visibility == VISIBLE) {
                    val cp = chevronView.layoutParams as ViewGroup.MarginLayoutParams
                    occupied += cp.width + cp.marginStart + cp.marginEnd
                }
                // Clamping keeps a too-narrow parent from producing a negative maxWidth.
                val maxStat = (inner - occupied).coerceAtLeast(0)
                // Assigning maxWidth makes the TextView request layout, so skipping equal values
                // avoids that on every pass.
                if (statusView.maxWidth != maxStat) statusView.maxWidth = maxStat
            }
        }
        // super runs after the cap so LinearLayout measures the text with its new maxWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    var text: CharSequence?
        get() = statusView.text
        set(value) {
            statusView.text = value
        }

    fun setTextColor(color: Int) = statusView.setTextColor(color)

    fun setTextColor(color: android.content.res.ColorStateList) = statusView.setTextColor(color)

    /**
     * The size is in raw pixels, so the user's font scale is not applied.
     */
    fun setTextSizePx(sizePx: Float) {
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
    }

    fun setTextAppearance(resId: Int) {
        // Storing the id lets refreshResponsive re-resolve this appearance later.
        statusTextAppearanceRes = resId
        TextViewCompat.setTextAppearance(statusView, resId)
    }

    /** Re-resolves text appearance & chevron size. */
    fun refreshResponsive(resolver: ResponsiveResolver) {
        // The chevron is refreshed on every call, the text only when an appearance id was
        // recorded.
        refreshSize(chevronView, R.dimen.lilith_sdk_profile_mobile_icon_size_2xs, resolver)
        if (statusTextAppearanceRes != 0) {
            refreshTextAppearanceSize(statusView, statusTextAppearanceRes, resolver)
        }
    }

    /**
     * Only VISIBLE reads as true; the setter never uses INVISIBLE, so hidden always means GONE.
     */
    var showChevron: Boolean
        get() = chevronView.visibility == VISIBLE
        set(value) { chevronView.visibility = if (value) VISIBLE else GONE }

    /**
     * A single color becomes a ColorStateList used for every state.
     */
    fun setChevronTint(color: Int) {
        ImageViewCompat.setImageTintList(chevronView, android.content.res.ColorStateList.valueOf(color))
    }

    fun setChevronTint(colorStateList: android.content.res.ColorStateList) {
        ImageViewCompat.setImageTintList(chevronView, colorStateList)
    }

    /**
     * Toggling between VISIBLE and GONE triggers a new layout, where onMeasure recomputes the
     * text's width cap.
     */
    var showRedDot: Boolean
        get() = redDotView.visibility == VISIBLE
        set(value) { redDotView.visibility = if (value) VISIBLE else GONE }
}
