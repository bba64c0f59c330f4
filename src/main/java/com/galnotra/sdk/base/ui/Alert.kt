/*
 * Builds the SDK's styled alert dialog. Alert.Builder collects the title, message, buttons, custom
 * view and listeners, and create() pushes them into the AlertController that owns the inflated
 * layout. Each time the dialog starts, onStart stretches the window to full width and hands the
 * panel to a ResponsiveModalController, which is built once and then reused. That controller's
 * refresh callback first restyles the alert's own views and then calls any listener set through
 * setOnResponsiveRefresh. Changing the width provider drops the cached controller, so the next
 * start builds a new one with the new provider.
 */
package com.galnotra.sdk.base.ui

import android.content.Context
import androidx.annotation.StringRes

import com.galnotra.sdk.base.config.SDKConfig

/**
 * Returns null for resource id 0, so a caller can pass 0 to mean no text. Otherwise the string is
 * read from SDKConfig.context when that is set, and from the receiver only when it is null.
 */
internal fun Context.getStringOrNull(@StringRes resId: Int): String? {
    if (resId == 0) return null
    return (SDKConfig.context ?: this).getString(resId)
}

/**
 * Shorthand for Alert.Builder(this); nothing is shown until create() or show() is called on the
 * result.
 */
fun Context.alert(): Alert.Builder {
    return Alert.Builder(this)
}

/**
 * SDK 统一样式的提示弹窗，内容由 [AlertController] 绑定到 lilith_sdk_alert(_wide) 布局；
 * 弹窗面板宽度随窗口配置响应式调整。通过 [Builder] 创建。
 */
class Alert private constructor(context: Context, wide: Boolean) : android.app.Dialog(context) {

    /**
     * Inflates either the wide or the regular layout, once per dialog. The choice cannot change
     * after construction, so Builder passes wide into the private constructor.
     */
    internal val controller: AlertController = AlertController(
        this, context, if (wide) R.layout.lilith_sdk_alert_wide else R.layout.lilith_sdk_alert
    )

    private var widthMaxPxProvider: (android.content.res.Configuration) -> Int = ::defaultWidthMaxPx

    private var onResponsiveRefresh: ((ResponsiveResolver) -> Unit)? = null

    /**
     * Cached across onStart calls so that re-showing the dialog reuses one controller. Null means
     * the next onStart builds a fresh one.
     */
    private var responsive: ResponsiveModalController? = null

    /**
     * The title feature has to be requested before setContentView. The transparent window
     * background leaves only the layout's own panel background visible.
     */
    init {
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        setContentView(controller.contentView)
        window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    /**
     * 弹窗面板的最大宽度（像素），默认 [defaultWidthMaxPx]
     */
    fun setWidthMaxPxProvider(provider: (android.content.res.Configuration) -> Int) {
        widthMaxPxProvider = provider
        // Clears the cached controller because it captured the old provider. The new provider
        // takes effect at the next onStart, not on a dialog that is already showing.
        responsive = null
    }

    /**
     * 窗口配置跨断点时回调，用于刷新自定义 View 的尺寸
     */
    fun setOnResponsiveRefresh(listener: ((ResponsiveResolver) -> Unit)?) {
        onResponsiveRefresh = listener
    }

    override fun onStart() {
        super.onStart()
        // With full width and wrap-content height, the panel inside sets its own width instead of
        // taking the window's default dialog width.
        window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Built on the first start and reused afterwards. Its refresh callback runs
        // AlertController.refreshResponsive before the caller's listener, so the listener runs
        // after the built-in sizes are applied.
        val controllerOfWidth = responsive ?: ResponsiveModalController(
            host = context,
            dialogPanel = controller.contentView.findViewById(R.id.modalPanel),
            logName = "Alert",
            widthMaxPx = widthMaxPxProvider,
            onRefresh = { resolver ->
                controller.refreshResponsive(resolver)
                onResponsiveRefresh?.invoke(resolver)
            },
        ).also { responsive = it }
        // Called on every start, including each re-show of the same dialog, not only the first.
        controllerOfWidth.applyInitialWidth()
    }

    /**
     * Holds settings only; no view is touched until create(). Defaults: cancelable, no title or
     * message, both buttons hidden, back and close hidden, dismiss on button click, regular
     * layout.
     */
    class Builder(private val context: Context) {
        private var cancelable = true
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var positiveListener: android.content.DialogInterface.OnClickListener? = null
        private var negativeText: CharSequence? = null
        private var negativeListener: android.content.DialogInterface.OnClickListener? = null
        private var showBack = false
        private var backListener: android.content.DialogInterface.OnCancelListener? = null
        private var showClose = false
        private var closeListener: android.content.DialogInterface.OnCancelListener? = null
        private var view: android.view.View? = null
        private var dismissOnClick = true
        private var wide = false
        private var onCancelListener: android.content.DialogInterface.OnCancelListener? = null
        private var onDismissListener: android.content.DialogInterface.OnDismissListener? = null

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        /**
         * Resolves the string at once. Id 0 gives null, which hides the title.
         */
        fun setTitle(@StringRes titleRes: Int) = apply { this.title = context.getStringOrNull(titleRes) }

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        fun setMessage(@StringRes messageRes: Int) = apply { this.message = context.getStringOrNull(messageRes) }

        @JvmOverloads
        fun setPositiveButton(
            text: CharSequence?,
            onClick: android.content.DialogInterface.OnClickListener? = null
        ) = apply {
            positiveText = text
            positiveListener = onClick
        }

        @JvmOverloads
        fun setPositiveButton(
            @StringRes textRes: Int,
            onClick: android.content.DialogInterface.OnClickListener? = null
        ) = setPositiveButton(context.getStringOrNull(textRes), onClick)

        @JvmOverloads
        fun setNegativeButton(
            text: CharSequence?,
            onClick: android.content.DialogInterface.OnClickListener? = null
        ) = apply {
            negativeText = text
            negativeListener = onClick
        }

        @JvmOverloads
        fun setNegativeButton(
            @StringRes textRes: Int,
            onClick: android.content.DialogInterface.OnClickListener? = null
        ) = setNegativeButton(context.getStringOrNull(textRes), onClick)

        /**
         * “确定”按钮
         */
        @JvmOverloads
        fun setConfirmButton(onClick: android.content.DialogInterface.OnClickListener? = null) =
            setPositiveButton(R.string.lilith_sdk_confirm, onClick)

        /**
         * “取消”按钮
         */
        @JvmOverloads
        fun setCancelButton(onClick: android.content.DialogInterface.OnClickListener? = null) =
            setNegativeButton(R.string.lilith_sdk_hint_cancel, onClick)

        @JvmOverloads
        fun setBackButton(
            visible: Boolean,
            onCancel: android.content.DialogInterface.OnCancelListener? = null
        ) = apply {
            showBack = visible
            backListener = onCancel
        }

        @JvmOverloads
        fun setCloseButton(
            visible: Boolean,
            onCloseClick: android.content.DialogInterface.OnCancelListener? = null
        ) = apply {
            showClose = visible
            closeListener = onCloseClick
        }

        fun setView(view: android.view.View?) = apply { this.view = view }

        /**
         * 点击按钮后是否关闭弹窗，默认关闭
         */
        fun setDismissOnClick(dismissOnClick: Boolean) = apply { this.dismissOnClick = dismissOnClick }

        /**
         * 使用宽版布局
         */
        fun setWide(wide: Boolean) = apply { this.wide = wide }

        fun setOnCancelListener(listener: android.content.DialogInterface.OnCancelListener?) =
            apply { onCancelListener = listener }

        fun setOnDismissListener(listener: android.content.DialogInterface.OnDismissListener?) =
            apply { onDismissListener = listener }

        /**
         * Applies the stored values to a new dialog on each call, so one Builder can create
         * several independent alerts. Touching outside never cancels, even when cancelable is
         * true. The back key still follows cancelable.
         */
        fun create(): Alert {
            val alert = Alert(context, wide)
            alert.controller.apply {
                dismissOnClick = this@Builder.dismissOnClick
                setTitle(title)
                setMessage(message)
                setView(view)
                setPositiveButton(positiveText, positiveListener)
                setNegativeButton(negativeText, negativeListener)
                setBackButton(showBack, backListener)
                setCloseButton(showClose, closeListener)
            }
            alert.setCancelable(cancelable)
            alert.setCanceledOnTouchOutside(false)
            alert.setOnCancelListener(onCancelListener)
            alert.setOnDismissListener(onDismissListener)
            return alert
        }

        fun show(): Alert = create().also { it.show() }
    }
}
