/*
 * Shows short messages in an inflated layout with a translucent background, an optional logo and
 * text. The message appears either as a system Toast, which imageToast builds and showImageToast
 * shows through runOnUiThread, or as a view that showToast adds over an activity's content and
 * removes after a delay. Failures are logged with LLog instead of being rethrown.
 */
package com.galnotra.sdk.common.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread

/**
 * Toast supports only two lengths, so a duration of 3000 ms or more becomes LENGTH_LONG and
 * anything shorter, e.g. 1500, becomes LENGTH_SHORT; on any exception it returns a bare
 * Toast(context) with no view set.
 */
fun imageToast(context: Context, message: String, bgAlpha: Float = 0.9f, showLogo: Boolean, duration: Long = 3000L): Toast {
    return try {
        val view = LayoutInflater.from(context).inflate(R.layout.lilith_sdk_toast, null)
        // The !! makes a missing id throw inside the try, which leads to the fallback Toast.
        val toastBg = view.findViewById<LinearLayout>(R.id.toast_bg)!!
        val toastIcon = view.findViewById<ImageView>(R.id.toast_icon)!!
        val toastText = view.findViewById<TextView>(R.id.toast_text)!!

        toastBg.alpha = bgAlpha
        toastIcon.visibility = if (showLogo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        toastIcon.setImageResource(R.drawable.lilith_sdk_toast_logo)
        toastText.text = message

        val toast = Toast(context)
        toast.view = view

        if (duration >= 3000L) {
            toast.duration = Toast.LENGTH_LONG
        } else {
            toast.duration = Toast.LENGTH_SHORT
        }
        // The y offset is 178.5 divided by density and truncated, e.g. 89 at density 2.0.
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, context.pxToDp(178.5f))
        toast
    }catch (e: Exception) {
        LLog.e("ToastExt","imageToast exception ${e.message}")
        Toast(context)
    }
}

fun Context.showImageToast(message: String, bgAlpha: Float = 0.9f, showLogo: Boolean, duration: Long = 3000L) {
    // Building and showing both happen inside runOnUiThread; any exception from either is logged
    // as a warning.
    runOnUiThread {
        try {
            imageToast(this, message, bgAlpha, showLogo, duration).show()
        } catch (e: Exception) {
            LLog.w("ToastExt","showImageToast exception ${e.message}")
        }
    }
}


fun Context.pxToDp(px: Float): Int {
    // toInt truncates toward zero, e.g. 100 px at density 3.0 gives 33.
    return (px / this.resources.displayMetrics.density).toInt()
}

/**
 * The view is added over the activity's content, not shown as a Toast, so duration is used as an
 * exact delay in milliseconds; the logo's visibility is never changed here.
 */
fun Activity.showToast(message: String, bgAlpha: Float = 0.9f, duration: Long = 3000L) {
    val view = LayoutInflater.from(this).inflate(R.layout.lilith_sdk_toast, null)

    val toastBg = view.findViewById<LinearLayout>(R.id.toast_bg)!!
    val toastIcon = view.findViewById<ImageView>(R.id.toast_icon)!!
    val toastText = view.findViewById<TextView>(R.id.toast_text)!!

    toastBg.alpha = bgAlpha
    toastIcon.setImageResource(R.drawable.lilith_sdk_toast_logo)
    toastText.text = message

    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    // This margin is a raw pixel value with no density conversion.
    layoutParams.bottomMargin = 80
    try {
        window.addContentView(view, layoutParams)

        // The removal is posted to the main looper and runs only if the view still has a ViewGroup
        // parent at that moment.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }catch (e: Exception){
                LLog.w("ToastExt", e.message.toString())
            }
        }, duration)
    } catch (e: Exception) {
        LLog.w("ToastExt addContentView", e.message.toString())
    }

}
