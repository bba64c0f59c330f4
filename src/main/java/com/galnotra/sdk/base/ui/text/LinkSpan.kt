/*
 * A clickable span drawn without an underline. On click it runs the supplied listener, or
 * otherwise opens url through BrowserStarter for the widget's activity.
 */
package com.galnotra.sdk.base.ui.text

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.galnotra.sdk.base.util.getActivity
import com.galnotra.sdk.base.web.BrowserStarter

open class LinkSpan(
    private val url: String? = null,
    private val onClickListener: View.OnClickListener? = null,
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // The listener wins whenever it is given; url is used only when no listener is passed.
        if (onClickListener != null) {
            onClickListener.onClick(widget)
        } else {
            BrowserStarter.startBrowserActivity(widget.context.getActivity(), url, "", -1)
        }
    }

}
