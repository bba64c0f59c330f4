/*
 * Single entry the payment module exposes for game-supplied request parameters.
 */
package com.galnotra.sdk.payment.prsetdata

/**
 * 预置支付请求参数
 */
interface PresetDataService {
    fun presetReqParams(map: Map<String, String>?)
}
