/*
 * Defines the actions a web page can ask of the SDK through the bridge: opening SDK views,
 * payment, scanner and mini program flows, passing events and commands on, reporting, and
 * answering business info queries.
 */
package com.galnotra.sdk.webkit

import androidx.activity.ComponentActivity
import org.json.JSONObject

/**
 * 网页桥接的业务能力，由 SDK 实现
 */
interface LLWebBizHandler {
    fun openWebView(activity: ComponentActivity, url: String, uiConfig: LLWebUIConfig)

    fun openBindView(activity: ComponentActivity)

    fun openSwitchAccountView(activity: ComponentActivity)

    fun openPassView(activity: ComponentActivity)

    fun openPSP(activity: ComponentActivity, ext: JSONObject?)

    fun startQRCodeScanner(activity: ComponentActivity)

    fun openMiniProgram(activity: ComponentActivity, config: LLWebMiniProConfig)

    fun notifyPurchaseResult(activity: ComponentActivity, str: String?)

    fun notifyEvent(activity: ComponentActivity, eventName: String)

    /**
     * The command text is handed on as given and may be null.
     */
    fun sendCommandsToGame(str: String?)

    /**
     * 网页查询的业务信息（用户、系统、通用、埋点、预置参数），没有时返回 null
     */
    suspend fun getBizInfo(activity: ComponentActivity, func: String): Map<String, Any?>?

    fun report(activity: ComponentActivity, content: String)

    fun reportClientLog(activity: ComponentActivity, content: String)
}
