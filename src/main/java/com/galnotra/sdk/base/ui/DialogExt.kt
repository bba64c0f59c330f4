package com.galnotra.sdk.base.ui

import android.app.Dialog
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

import com.galnotra.sdk.base.util.getDecorView

/**
 * Extension function used to add or clear [FLAG_NOT_FOCUSABLE] flag to the dialog's window.
 *
 * The flag is added when the window is not attached, and cleared after the window is attached.
 * The system UI visibility of the context's decor view is copied to the dialog's decor view.
 */
fun Dialog.setupSystemUi() {
    val window = window ?: return
    val decorView = window.decorView
    // The window stays unfocusable until its first attach; the listener then removes itself, so
    // later attaches leave the flag alone.
    window.addFlags(FLAG_NOT_FOCUSABLE)
    decorView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            decorView.removeOnAttachStateChangeListener(this)
            window.clearFlags(FLAG_NOT_FOCUSABLE)
        }

        override fun onViewDetachedFromWindow(v: View) {
            // ignore
        }
    })

    val activity = context
    val decorView1 = activity.getDecorView()
    // A missing decor view or zero flags leaves the dialog's own system UI flags unchanged.
    val systemUiVisibility = decorView1?.systemUiVisibility ?: 0
    if (systemUiVisibility != 0) {
        decorView.systemUiVisibility = systemUiVisibility
    }
}

/**
 * Runs [block] with the dialog's decor view, if there is one.
 */
fun Dialog.withView(block: View.() -> Unit) {
    val window = window ?: return
    val decorView = window.decorView ?: return
    block(decorView)
}

/**
 * Only hides the decor view; the dialog stays shown.
 */
fun Dialog.hideSelf() {
    this.withView {
        visibility = View.INVISIBLE
    }
}

fun Dialog.showSelf() {
    this.withView {
        visibility = View.VISIBLE
    }
}
