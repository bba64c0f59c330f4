/*
 * Helpers for Android UI code: resolving a string resource by a name chosen from a
 * foreign/domestic flag, building a dialog builder with the platform Material light alert theme,
 * preparing a dialog so it opens not focusable and then copies its host activity's system UI
 * visibility, and converting dp and sp to pixels with the context's display metrics. Both dialog
 * helpers do their work in an OnShowListener installed before the dialog appears, so they must be
 * called before show(); on a dialog that is already showing they do nothing.
 */
package com.galnotra.sdk.common.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.TypedValue
import android.view.WindowManager
import kotlin.jvm.JvmStatic

/**
 * View utils
 */
object ViewUtils {
    /**
     * Get local resource string.
     * Uses abroadName when isForeign, otherwise domesticName
     *
     * @return If not found return null, otherwise return string value
     */
    @JvmStatic
    fun getLocalStringResource(
        context: Context?,
        isForeign: Boolean,
        abroadName: String?,
        domesticName: String?
    ): String? {
        // A null context yields null instead of throwing.
        if (context == null) {
            return null
        }
        // getIdentifier returns 0 when no resource matches, and an empty or null name also maps to
        // 0, so only positive ids reach getString; there is no fallback to the other name, e.g.
        // isForeign true with an empty abroadName returns null even when domesticName is set.
        val resId = if (isForeign) {
            if (!TextUtils.isEmpty(abroadName)) {
                context.resources.getIdentifier(
                    abroadName,
                    "string",
                    context.packageName
                )
            } else 0
        } else {
            if (!TextUtils.isEmpty(domesticName)) {
                context.resources.getIdentifier(
                    domesticName,
                    "string",
                    context.packageName
                )
            } else 0
        }
        return if (resId > 0) {
            context.resources.getString(resId)
        } else null
    }

    /**
     * Alert dialog builder using the Material light alert theme
     */
    @JvmStatic
    fun getDeviceAlertBuilder(context: Context?): AlertDialog.Builder {
        var builder = AlertDialog.Builder(context)
        // This builder applies the platform Theme_Material_Light_Dialog_Alert style to the dialog.
        builder = AlertDialog.Builder(
            context,
            android.R.style.Theme_Material_Light_Dialog_Alert
        )
        return builder
    }


    /**
     * Make dialog immersive
     *
     * The dialog window stays not focusable until shown, then takes the
     * system UI visibility of its activity.
     */
    @JvmStatic
    @JvmOverloads
    fun fitImmerseToDialog(
        dialog: Dialog?,
        extraOnShowListener: DialogInterface.OnShowListener?,
        dialogFlag: Int = 0
    ) {
        // The listener below replaces any show listener already set on the dialog;
        // extraOnShowListener is invoked at its end so callers can still react to showing.
        if (dialog != null && !dialog.isShowing) {
            // The window stays not focusable until the show listener clears this flag.
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

            dialog.setOnShowListener { d ->
                if (d !is Dialog) return@setOnShowListener
                d.window?.apply {
                    // The visibility copy and both flag changes happen only when the dialog's
                    // context is itself an Activity.
                    val rootView = d.context
                    if (rootView is Activity) {
                        rootView.run {
                            // A finishing activity skips the visibility copy, but the flags below
                            // are still updated.
                            if (!isFinishing) {
                                try {
                                    // Inside run, decorView resolves to the dialog window from
                                    // apply while window is the activity's own window, so the
                                    // dialog takes the activity's system UI visibility.
                                    decorView.systemUiVisibility = window.decorView.systemUiVisibility
                                } catch (e: NullPointerException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        // dialogFlag is a WindowManager.LayoutParams flag value; 0 means no extra
                        // flag is added.
                        if (dialogFlag != 0) addFlags(dialogFlag)
                    }
                }
                // Runs on every show, after the window changes, even when the context is not an
                // Activity.
                if (extraOnShowListener != null) extraOnShowListener.onShow(d)
            }
        }
    }

    @JvmOverloads
    fun fitImmerseToDialogForce(
        dialog: Dialog?,
        extraOnShowListener: DialogInterface.OnShowListener?,
        dialogFlag: Int = 0
    ) {
        if (dialog != null && !dialog.isShowing) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog.setOnShowListener { di ->
                if (di !is Dialog) return@setOnShowListener
                dialog.window?.let { window ->
                    val rootView = di.context
                    if (rootView is Activity) {
                        rootView.run {
                            if (!isFinishing) {
                                try {
                                    // The left side is the dialog's window and this.window is the
                                    // activity's.
                                    window.decorView.systemUiVisibility = this.window.decorView.systemUiVisibility
                                } catch (e: NullPointerException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        if (dialogFlag != 0) window.addFlags(dialogFlag)
                    }
                }
                if (extraOnShowListener != null) extraOnShowListener.onShow(di)
            }
        }
    }

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float {
        // The value is scaled by display density, e.g. 16dp at density 2.0 gives 32f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    @JvmStatic
    fun sp2px(context: Context, sp: Float): Float {
        // The value is scaled by scaledDensity, which also follows the user's font size, e.g. 14sp
        // at 3.0 gives 42f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
    }
}
