/*
 * Binds the alert layout's views (a title row with back and close icons, a scrolling message, a
 * custom view slot and two text buttons) and exposes setters that show, hide and wire each part
 * against a DialogInterface. The init block runs every setter with empty values, so each part
 * starts hidden with a default click handler. Changes in the title row go through
 * updateTitlePanel, which hides the row when nothing in it is visible and then adjusts the
 * content's top gap. refreshResponsive re-applies sizes from a ResponsiveResolver's resources. The
 * Activity constructor reuses the same bindings for a whole screen, where closing means finishing
 * the activity.
 */
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.enableLinkNavigation
import com.galnotra.sdk.common.util.LLog

internal class AlertController(
    val dialog: DialogInterface,
    val context: Context,
    val contentView: ViewGroup,
) {
    /**
     * Inflates with a null parent, so layout_* attributes on the layout's root are not applied.
     * The root must be a ViewGroup, or the cast fails.
     */
    constructor(
        dialog: DialogInterface,
        context: Context,
        @LayoutRes layoutResId: Int = R.layout.lilith_sdk_alert,
    ) : this(dialog, context, LayoutInflater.from(context).inflate(layoutResId, null) as ViewGroup)

    /**
     * All views below are looked up once at construction. Each id must exist in whichever layout
     * was inflated, because a missing one fails here.
     */
    val titlePanel: View = contentView.findViewById(R.id.titlePanel)
    val backButton: ImageButton = contentView.findViewById(R.id.back)
    val closeButton: ImageButton = contentView.findViewById(R.id.close)
    val titleView: TextView = contentView.findViewById(R.id.title)
    val messageView: TextView = contentView.findViewById(R.id.message)
    val contentPanel: ScrollView = contentView.findViewById(R.id.contentPanel)
    val customViewContainer: ViewGroup = contentView.findViewById(R.id.custom)
    val positiveButtonView: TextView = contentView.findViewById(R.id.positiveButton)
    val negativeButtonView: TextView = contentView.findViewById(R.id.negativeButton)

    /**
     * Read when a button is clicked, not when its handler is set, so changing it after
     * setPositiveButton still takes effect.
     */
    var dismissOnClick = true

    init {
        contentPanel.isFocusable = false

        // Puts every part into its empty state and installs default handlers. Back and close
        // become invisible and cancel the dialog when clicked. The title, message, custom view and
        // both buttons become gone.
        setBackButton(false)
        setCloseButton(false)
        setTitle(null)
        setMessage(null)
        setView(null)
        setPositiveButton(null)
        setNegativeButton(null)
    }

    /**
     * 设置返回按钮
     * @param icon Drawable? Icon
     * @param onClick Function0<Unit> Click handler
     */
    fun configureStartButton(icon: Drawable? = null, onClick: () -> Unit) {
        // Unlike setBackButton, a missing icon makes the button GONE rather than INVISIBLE, so it
        // takes no space. The onClick here runs without touching the dialog.
        backButton.visibility = if (icon != null) View.VISIBLE else View.GONE

        backButton.setImageDrawable(icon)
        backButton.doOnClick { onClick() }
        updateTitlePanel()
    }

    /**
     * 设置关闭按钮
     * @param icon Drawable? Icon
     * @param onClick Function0<Unit> Click handler
     */
    fun configureEndButton(icon: Drawable? = null, onClick: () -> Unit) {
        closeButton.visibility = if (icon != null) View.VISIBLE else View.GONE

        closeButton.setImageDrawable(icon)
        closeButton.doOnClick { onClick() }
        updateTitlePanel()
    }

    /**
     * 设置返回Icon
     * @param visible Boolean 设置是否显示返回Icon
     * @param onCancel OnCancelListener? 设置触发返回(可按下后退键)时触发
     */
    fun setBackButton(
        visible: Boolean,
        onCancel: DialogInterface.OnCancelListener? = null,
    ) {
        // INVISIBLE keeps the icon's space, yet updateTitlePanel counts it as hidden. Without
        // onCancel, a click calls dialog.cancel(). With onCancel, only that listener runs, and the
        // dialog stays open unless the listener closes it.
        backButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        backButton.doOnClick {
            if (onCancel != null) {
                onCancel.onCancel(dialog)
            } else {
                dialog.cancel()
            }
        }
        updateTitlePanel()
    }

    /**
     * 设置关闭Icon
     * @param visible Boolean 设置是否显示关闭Icon
     * @param onCancel OnCancelListener? 设置触发关闭(可按下后退键)时触发
     * @return Unit
     */
    fun setCloseButton(
        visible: Boolean,
        onCancel: DialogInterface.OnCancelListener? = null,
    ) {
        // Follows the same rules as setBackButton, applied to the end icon.
        closeButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        closeButton.doOnClick {
            if (onCancel != null) {
                onCancel.onCancel(dialog)
            } else {
                dialog.cancel()
            }
        }

        updateTitlePanel()
    }

    fun setGravity(gravity: Int) {
        messageView.gravity = gravity
    }

    /**
     * 设置提示文案
     * @param titleRes Int 文案资源ID
     */
    fun setTitle(@StringRes titleRes: Int) {
        setTitle(context.getStringOrNull(titleRes))
    }

    /**
     * 设置提示文案
     * @param title CharSequence? 文案内容
     */
    fun setTitle(title: CharSequence?) {
        // Null and empty text both hide the title, unlike the buttons, which hide only on null.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.text = title
        updateTitlePanel()
    }

    private fun updateTitlePanel() {
        // Only VISIBLE counts, so an INVISIBLE icon alone does not keep the row shown. Example:
        // back invisible, close invisible and title null give GONE.
        titlePanel.visibility = if (
            backButton.visibility == View.VISIBLE ||
            closeButton.visibility == View.VISIBLE ||
            titleView.visibility == View.VISIBLE
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Runs after every row change so the content's top margin matches the row's new
        // visibility.
        applyContentTopSpacing()
    }

    /**
     * 顶部有 [titlePanel] 时由表头占位；无头部时用 [R.dimen.lilith_sdk_profile_mobile_space_lg] 补齐，跟随响应式。
     */
    private fun applyContentTopSpacing(resources: Resources = contentView.resources) {
        // The default resources come from contentView. refreshResponsive passes the resolver's
        // resources so the gap follows the resolved configuration. Returns early if the layout has
        // no contentPanel.
        val panel = contentView.findViewById<View>(R.id.contentPanel) ?: return
        val topMargin = if (titlePanel.visibility == View.VISIBLE) {
            0
        } else {
            resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_lg)
        }
        // Expects the panel's parent to give it MarginLayoutParams. Assigning layoutParams back
        // makes the new margin take effect on the next layout.
        val lp = panel.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = topMargin
        panel.layoutParams = lp
    }

    /**
     * 设置文案
     * @param messageRes Int 文案资源ID
     */
    fun setMessage(@StringRes messageRes: Int) {
        setMessage(context.getStringOrNull(messageRes))
    }

    /**
     * 设置文案
     * @param message CharSequence? 文案内容
     */
    fun setMessage(message: CharSequence?) {
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        messageView.text = message

        // Links become tappable only when the text actually carries a ClickableSpan. Any other
        // text, such as a plain String, clears the movement method so a link handler from an
        // earlier message does not linger.
        if (message is Spanned) {
            val clickables: Array<ClickableSpan>? = message.getSpans(0, message.length, ClickableSpan::class.java)
            if (!clickables.isNullOrEmpty()) {
                messageView.enableLinkNavigation()
            } else {
                messageView.movementMethod = null
            }
        } else {
            messageView.movementMethod = null
        }
    }

    /**
     * 设置自定义View
     * @param view View? 自定义View
     */
    fun setView(view: View? = null) {
        // Removes any earlier view, so the slot holds at most one custom view; null just empties
        // and hides it. A view passed in must not already have a parent.
        customViewContainer.visibility = if (view != null) View.VISIBLE else View.GONE
        customViewContainer.removeAllViews()
        if (view != null) {
            customViewContainer.addView(view)
        }
    }

    /**
     * 设置确定按钮
     * @param positiveButtonRes Int 按钮名称资源ID
     * @param onClick OnClickListener? 按钮点击事件
     */
    fun setPositiveButton(
        @StringRes positiveButtonRes: Int,
        onClick: DialogInterface.OnClickListener? = null,
    ) {
        setPositiveButton(context.getStringOrNull(positiveButtonRes), onClick)
    }

    /**
     * 设置确定按钮
     * @param text CharSequence? 按钮名称
     * @param onClick OnClickListener? 按钮点击事件
     */
    fun setPositiveButton(
        text: CharSequence?,
        onClick: DialogInterface.OnClickListener? = null,
    ) {
        // Only null hides the button, so an empty string leaves an empty visible button. On click,
        // the dialog is dismissed first when dismissOnClick is true, and then onClick runs with
        // BUTTON_POSITIVE.
        positiveButtonView.visibility = if (text != null) View.VISIBLE else View.GONE
        positiveButtonView.text = text
        positiveButtonView.doOnClick {
            if (dismissOnClick) dialog.dismiss()
            if (onClick != null) {
                onClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
        }
    }

    /**
     * 设置取消按钮
     * @param negativeButtonRes Int 按钮名称资源ID
     * @param onClick OnClickListener? 按钮点击事件
     */
    fun setNegativeButton(
        @StringRes negativeButtonRes: Int,
        onClick: DialogInterface.OnClickListener? = null,
    ) {
        setNegativeButton(context.getStringOrNull(negativeButtonRes), onClick)
    }

    /**
     * 设置取消按钮
     * @param text CharSequence? 按钮名称
     * @param onClick OnClickListener? 按钮点击事件
     */
    fun setNegativeButton(
        text: CharSequence?,
        onClick: DialogInterface.OnClickListener? = null,
    ) {
        // Same flow as the positive button, reporting BUTTON_NEGATIVE.
        negativeButtonView.visibility = if (text != null) View.VISIBLE else View.GONE
        negativeButtonView.text = text
        negativeButtonView.doOnClick {
            if (dismissOnClick) dialog.dismiss()
            if (onClick != null) {
                onClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
        }
    }

    /** 与 [R.layout.lilith_sdk_alert] 中所有需随 [R.dimen.lilith_sdk_profile_mobile_*] 变化处对齐 */
    fun refreshResponsive(resolver: ResponsiveResolver) {
        LLog.i(
            "LilithResponsive",
            "AlertController.refreshResponsive resolverSw=${resolver.resources.configuration.smallestScreenWidthDp} ctx=${context.javaClass.simpleName}"
        )
        // The modal panel is optional; if the layout lacks it, the chrome refresh is skipped.
        contentView.findViewById<View?>(R.id.modalPanel)?.let {
            refreshModalPanelChrome(it, R.drawable.lilith_sdk_modal_bg, resolver)
        }

        // Every size below comes from the resolver's resources, not this controller's context, so
        // it follows the breakpoint the resolver picked.
        refreshPaddingVertical(titlePanel, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)

        // Recomputes the top gap with the resolver's resources, still based on the title row's
        // current visibility.
        applyContentTopSpacing(resolver.resources)
        refreshSize(backButton, R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
        refreshSize(closeButton, R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
        refreshTextSize(titleView, R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        refreshTextSize(messageView, R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)

        refreshMarginTop(customViewContainer, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)

        refreshMarginTop(positiveButtonView, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshPaddingVertical(positiveButtonView, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(
            positiveButtonView,
            R.dimen.lilith_sdk_profile_mobile_font_size_md,
            resolver,
        )

        // The negative button takes the xs margin, 2xs padding and base font, each one step below
        // the positive button's sm, sm and md.
        refreshMarginTop(negativeButtonView, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(
            negativeButtonView,
            R.dimen.lilith_sdk_profile_mobile_space_2xs,
            resolver,
        )
        refreshTextSize(
            negativeButtonView,
            R.dimen.lilith_sdk_profile_mobile_font_size_base,
            resolver,
        )
    }

    /**
     * Both cancel and dismiss finish the activity, so the default back, close and button-dismiss
     * paths all close the screen.
     */
    constructor(activity: Activity) : this(
        object : DialogInterface {
            override fun cancel() {
                activity.finish()
            }

            override fun dismiss() {
                activity.finish()
            }
        },
        activity,
        R.layout.lilith_sdk_alert_wide,
    ) {
        // Runs after init has put every part into its empty state, so the activity shows a blank
        // alert until setters fill it.
        activity.setContentView(contentView)
    }
}
