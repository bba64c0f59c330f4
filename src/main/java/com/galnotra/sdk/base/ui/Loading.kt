package com.galnotra.sdk.base.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中弹窗。[delayMillis] 大于 0 时延迟显示，在此之前 [dismiss] 则不会显示。
 */
class Loading @JvmOverloads constructor(
    context: Context,
    text: CharSequence? = null,
    cancelable: Boolean = false,
    private val delayMillis: Long = 0L,
) {
    private val handler = Handler(Looper.getMainLooper())

    private val dialog: Dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(buildContent(context, text))
    }

    private val showTask = Runnable {
        if (!dismissed) {
            try {
                dialog.show()
            } catch (e: Exception) {
                // 宿主 Activity 已结束
            }
        }
    }

    @Volatile
    private var dismissed = false

    val isShowing: Boolean
        get() = dialog.isShowing

    fun show(): Loading {
        dismissed = false
        handler.removeCallbacks(showTask)
        if (delayMillis > 0) handler.postDelayed(showTask, delayMillis) else handler.post(showTask)
        return this
    }

    /** Dismisses after [millis], unless dismissed before. */
    fun dismissDelay(millis: Long) {
        handler.postDelayed({ dismiss() }, millis)
    }

    fun dismiss() {
        dismissed = true
        handler.removeCallbacks(showTask)
        handler.post {
            try {
                if (dialog.isShowing) dialog.dismiss()
            } catch (e: Exception) {
                // 宿主 Activity 已结束
            }
        }
    }

    private fun buildContent(context: Context, text: CharSequence?): LinearLayout {
        val dp = { v: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.resources.displayMetrics).toInt() }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(24f), dp(20f), dp(24f), dp(20f))
            background = GradientDrawable().apply {
                cornerRadius = dp(8f).toFloat()
                setColor(Color.parseColor("#CC000000"))
            }
            addView(ProgressBar(context))
            if (!text.isNullOrEmpty()) {
                addView(TextView(context).apply {
                    this.text = text
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER
                    setPadding(0, dp(12f), 0, 0)
                })
            }
        }
    }
}

/**
 * 显示加载中弹窗，返回用于关闭的 [Loading]
 */
@JvmOverloads
fun Context.showLoading(text: CharSequence? = null, cancelable: Boolean = false, delayMillis: Long = 0L): Loading {
    return Loading(this, text, cancelable, delayMillis).show()
}
