/*
 * Shows a full-screen web page with the system bars left visible and the return and refresh icons
 * hidden. It also exposes a notifyNative bridge function to page scripts, and the back key does
 * nothing.
 */
package com.galnotra.payment.common.h5mall

import android.os.Bundle
import android.view.View
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

class H5MallActivity() : SDKFullScreenWebActivity() {

    companion object {
        const val TAG = "H5MallActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate runs, ahead of the base class's own setup.
        setHideSystemUI(false)

        super.onCreate(savedInstanceState)

        initH5MallView()

        injectJSMethod("notifyNative", NotifyNativeFunc() as JSBridgeFunc)
    }

    private fun initH5MallView() {
        // Any failure while hiding the icons is printed and ignored, so setup continues.
        try {
            ivReturn.visibility = View.GONE
            ivFresh.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Back navigation is intentionally disabled.
    override fun onBackPressed() {
    }
}
