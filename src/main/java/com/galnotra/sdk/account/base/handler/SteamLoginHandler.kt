/*
 * Requests a Steam login address over HTTPS with command 329, sending the Steam login type as the
 * "type" parameter, and onReceive later relays the server reply to observers, passing the JSON
 * data on success or the error code on failure.
 */
package com.galnotra.sdk.account.base.handler

import android.os.Bundle
import android.util.Log

import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog

import org.json.JSONObject

class SteamLoginHandler : BaseProtoHandler() {

    private val TAG = "SteamLoginHandler"

    fun getSteamLoginUrl() {
        LLog.d(TAG, "getSteamUrlAndLoginId: ")
        val params = mutableMapOf<String, String>().apply {
            put("type", LoginType.TYPE_STEAM_LOGIN.loginType.toString())
        }
        sendHttpsRequest(329, params, null)
    }

    override fun onReceive(cmd: Int, requestAttrs: Map<String, String>?, extra: Bundle?,
                           bSuccess: Boolean, errCode: Int, data: JSONObject?) {
        Log.d(TAG, "onReceive: ")
        // Only command 329 is handled; replies for any other command reach no observer.
        when (cmd) {
            329 -> {
                if (bSuccess) {
                    notifyObservers(cmd, true, requestAttrs, data)
                } else {
                    notifyObservers(cmd, false, requestAttrs, errCode)
                }
            }
        }
    }
}
