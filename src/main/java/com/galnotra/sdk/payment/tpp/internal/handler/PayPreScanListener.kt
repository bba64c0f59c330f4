/*
 * Both callbacks have empty bodies, so a subclass overrides only the outcomes it handles.
 */
package com.galnotra.sdk.payment.tpp.internal.handler

import org.json.JSONObject

/**
 * 扫码预下单结果（见 PayPreScanHandler.preCreateScan）
 */
open class PayPreScanListener {

    open fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
    }

    open fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {
    }
}
