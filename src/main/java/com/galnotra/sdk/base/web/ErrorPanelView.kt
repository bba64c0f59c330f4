/*
 * Builds the panel shown when a web page fails to load, in one of two forms. getView returns a
 * plain view to embed in a screen. showErrorPanel shows the panel inside a non-cancelable Alert
 * with no dimming. Both forms inflate a layout and pass it to initView, which styles it from the
 * optional WebViewParams and wires the retry and close callbacks. Only showErrorPanel sets alert,
 * so for a panel from getView, dismiss and the dismiss calls in the button handlers do nothing.
 */
package com.galnotra.sdk.base.web

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.R

class ErrorPanelView(val context: Context, private val webParams: WebViewParams?) {

    /**
     * Holds only the latest dialog, so a second showErrorPanel call replaces the reference and
     * dismiss then reaches only the newest one.
     */
    private var alert: Alert? = null

    fun getView(refresh: () -> Unit, close: () -> Unit): View {
        val view = View.inflate(context, R.layout.lilith_sdk_web_browser_error, null)
        initView(view, refresh, close)
        return view
    }

    fun showErrorPanel(refresh: () -> Unit, close: () -> Unit) {
        val view = View.inflate(context, R.layout.lilith_sdk_web_browser_error_dialog, null)
        this.alert = Alert.Builder(context).setCancelable(false).setTitle("").setBackButton(false).setCloseButton(
            false
        ).setView(
            view
        ).create()
        // A dim amount of 0 keeps the page behind the dialog fully visible.
        this.alert?.window?.setDimAmount(0f)
        initView(view, refresh, close)
        alert?.show()
    }

    fun dismiss() {
        alert?.dismiss()
    }

    private fun initView(view: View, refresh: () -> Unit, close: () -> Unit) {
        // The error container is forced visible whatever its visibility is in the inflated layout.
        view.findViewById<LinearLayout>(R.id.errorLayout).visibility = View.VISIBLE
        val errTry = view.findViewById<Button>(R.id.err_try)
        val errClose = view.findViewById<TextView>(R.id.err_close)
        val errIcon = view.findViewById<ImageView>(R.id.err_icon)
        val errTitle = view.findViewById<TextView>(R.id.err_title)
        try {
            webParams?.let {
                // Resource ids are positive, so 0 or a negative value keeps the layout's default
                // icon.
                if (it.errorPanelIcon > 0) {
                    errIcon.setImageResource(it.errorPanelIcon)
                }
                errClose.visibility = if (it.showErrPanelCloseBtn) View.VISIBLE else View.GONE
                if (!TextUtils.isEmpty(it.bgErrPanelText)) {
                    // Color.parseColor takes forms such as "#FF0000" (red). An invalid string
                    // throws, and control jumps to the empty catch, so every styling step after it
                    // is skipped.
                    errTitle.setTextColor(Color.parseColor(it.bgErrPanelText))
                }
                if (!TextUtils.isEmpty(it.bgErrPanelClose)) {
                    errClose.setTextColor(Color.parseColor(it.bgErrPanelClose))
                }
                if (!TextUtils.isEmpty(it.bgErrPanelRetryText)) {
                    errTry.setTextColor(Color.parseColor(it.bgErrPanelRetryText))
                }
                if (!TextUtils.isEmpty(it.bgErrPanelRetry)) {
                    val backgroundDrawable = errTry.background
                    // The tint is applied only when the background is a StateListDrawable whose
                    // current state drawable is a GradientDrawable. Only that state's drawable is
                    // recolored.
                    if (backgroundDrawable is StateListDrawable) {
                        val innerDrawable = backgroundDrawable.current
                        if (innerDrawable is GradientDrawable) {
                            innerDrawable.setColor(Color.parseColor(it.bgErrPanelRetry))
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // The listeners are set after the try, so they are wired even when the styling failed
        // partway through.
        errTry.setOnClickListener {
            // The dialog is dismissed before the callback runs, so a refresh that shows a new
            // panel does not stack it on top of this one.
            alert?.dismiss()
            refresh()
        }
        errClose.setOnClickListener {
            alert?.dismiss()
            close()
        }
        errClose.isFocusable = true
    }
}
